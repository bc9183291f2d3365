package app.zennonix.flutter

import android.content.res.Resources
import kotlin.coroutines.CoroutineContext
import kotlin.time.InstantKt
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.debug.internal.DebugProbesImpl

/**
 * A single function class whose behaviour is selected by kind. Any kind above 9, or a negative
 * one, falls to the last branch.
 */
class DispatchFunction(val kind: Int) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            0 -> {
                // The holder is cleared only if it still points at the closed session, so a newer
                // session stored meanwhile is kept. The check and write share the lock.
                val closedOperation = arg as PreviewSession
                synchronized(PreviewSessionHolder.lock) {
                    if (PreviewSessionHolder.current === closedOperation) {
                        PreviewSessionHolder.current = null
                    }
                }
                Unit
            }
            1 -> {
                // 0x30 is the night mask; 32 means night mode is on and 16 means it is off.
                val resources = arg as Resources
                // Night mode bits of the UI mode
                (resources.configuration.uiMode and 0x30) == 32
            }
            2 -> InstantKt.b(arg as Char)
            3 -> InstantKt.e(arg as Char)
            4 -> InstantKt.c(arg as Char)
            5 -> InstantKt.a(arg as Char)
            6 -> InstantKt.f(arg as Char)
            7 -> InstantKt.d(arg as Char)
            8 -> CoroutineDispatcher.Key.a(arg as CoroutineContext.Element)
            9 -> ExecutorCoroutineDispatcher.Key.a(arg as CoroutineContext.Element)
            else -> DebugProbesImpl.b(arg as DebugProbesImpl.CoroutineOwner<*>)
        }
    }
}
