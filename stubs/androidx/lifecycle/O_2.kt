/*
 * Stand-in (README: Stand-ins): the lifecycle library's process lifecycle owner as DispatchRunnable names it (q its registry, e the resumed and c the started counters, n pause sent, o stop sent). Nothing that the app's jobs run reaches it.
 */
package androidx.lifecycle

class O_2(@JvmField val q: LifecycleRegistry) {
    @JvmField var e = 0
    @JvmField var c = 0
    @JvmField var n = true
    @JvmField var o = true
}
