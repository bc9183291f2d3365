/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it. AesSivVariant is the one in tink/aessiv.
 */
package daead

typealias AesSivVariant = tink.aessiv.AesSivVariant

class AesSivParams(val keySize: Int, val variant: AesSivVariant)
