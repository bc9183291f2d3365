/*
 * Stand-in (README: Stand-ins): the animation listener AnimationCallbacks implements (start, end,
 * cancel). Nothing that the app's jobs run reaches it.
 */
package anim

interface AnimationListener {
    fun onStart()
    fun onEnd()
    fun onCancel()
}
