/*
 * Stand-in (README: Stand-ins): the crypto library's output prefix type of a key (proto enum), as
 * tink/prefix and KeysetManager name it, with its proto numbers. Nothing that the app's jobs run
 * reaches it.
 */
package tink.proto

enum class OutputPrefix(private val number: Int) {
    UNKNOWN_PREFIX(0), TINK(1), LEGACY(2), RAW(3), CRUNCHY(4);

    fun getNumber(): Int = number
}
