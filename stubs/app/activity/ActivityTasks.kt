/*
 * Stand-in (README: Stand-ins): a library internal DispatchRunnable runs under this name, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.activity

class DeferredRunner(var runnable: Runnable?)

abstract class ReportTask {
    abstract fun run()

    companion object {
        fun execute(task: ReportTask) = task.run()
    }
}
