/*
 * Stand-in (README: Stand-ins): an obfuscated helper of the analytics SDK that its code calls at
 * many points, declared with only the members called. n() is a debug trace point and u() marks
 * the end of a foreground session; neither has an effect here.
 */
package androidx.lifecycle

class f0_2 {
    companion object {
        @JvmStatic fun n() {}

        @JvmStatic fun u() {}
    }
}
