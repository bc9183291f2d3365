/*
 * Stand-in (README: Stand-ins): the crypto library's AES-SIV parameter variant, as VariantPrefixes
 * and KeysetManager name it. Nothing that the app's jobs run reaches it.
 */
package tink.aessiv

enum class AesSivVariant { TINK, CRUNCHY, RAW }
