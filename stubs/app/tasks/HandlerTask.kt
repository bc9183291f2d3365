/*
 * Stand-in (README: Stand-ins): a library internal DispatchRunnable runs under this name, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.tasks

class HandlerTask(val kind: Int, val first: Any, val second: Any) : Runnable {
    override fun run() {}
}
