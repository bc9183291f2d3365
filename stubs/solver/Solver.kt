/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package solver

class GoalVariable(@JvmField val strengthVector: FloatArray)

object StringBuilders {
    fun of(text: String) = StringBuilder(text)
}
