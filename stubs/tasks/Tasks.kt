/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it. TaskSource completes a Play services task source.
 */
package tasks

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

interface TaskCompleteListener {
    fun onComplete(task: Task<*>)
}

class TaskSource {
    val source = TaskCompletionSource<Any?>()

    fun trySetError(error: Exception) = source.trySetException(error)
}
