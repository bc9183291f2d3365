/*
 * Stand-in for the Flutter engine's ViewUtils (README: Stand-ins): the view visitor and the check
 * for a view of given types in a hierarchy.
 */
package io.flutter.util

import android.view.View
import android.view.ViewGroup

object ViewUtils {
    fun interface ViewVisitor {
        fun run(view: View): Boolean
    }

    /** Whether [root] or a view under it is an instance of one of [viewTypes]. */
    @JvmStatic
    fun hasChildViewOfType(root: View?, viewTypes: Array<Class<out View>>): Boolean =
        root != null && (viewTypes.any { it.isInstance(root) } ||
            (root is ViewGroup && (0 until root.childCount).any { hasChildViewOfType(root.getChildAt(it), viewTypes) }))
}
