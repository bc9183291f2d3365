/*
 * Stand-in (README: Stand-ins): a library internal DispatchRunnable runs under this name, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.handlers

class MainThreadTask(val kind: Int, val target: Any, val value: Any) : Runnable {
    override fun run() {}
}
