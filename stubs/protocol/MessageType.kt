/*
 * Stand-in (README: Stand-ins): the WMS protocol's message types; the stand-in server sends each
 * type under its own number.
 */
package protocol

object MessageType {
    @JvmStatic fun codeOf(type: Int) = type
}
