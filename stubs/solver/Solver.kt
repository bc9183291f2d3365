/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it. GoalRow is the layout solver's PriorityGoalRow.
 */
package solver

typealias GoalRow = androidx.constraintlayout.solver.PriorityGoalRow

class GoalVariable(@JvmField val strengthVector: FloatArray)

object StringBuilders {
    fun of(text: String) = StringBuilder(text)
}
