package core

import android.content.Context
import android.content.ContextWrapper

/** Wraps a context for the SDK's dialogs, which read their texts through the wrapper's resources. */
object ContextWrapperFactory {
    fun wrap(context: Context): ContextWrapper = ContextWrapper(context)
}
