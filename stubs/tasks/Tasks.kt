/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package tasks

import com.google.android.gms.tasks.Task

interface TaskCompleteListener {
    fun onComplete(task: Task<*>)
}
