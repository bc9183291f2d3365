/*
 * Stand-in (README: Stand-ins): a library's event callback (code and payload).
 */
package app.event

interface EventListener {
    fun onEvent(code: Int, payload: Any?)
}
