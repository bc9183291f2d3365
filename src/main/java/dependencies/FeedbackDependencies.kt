/*
 * Holds the feedback module's shake handler and feedback provider, each built once on first access
 * and then reused.
 */
package dependencies

import app.core.AppContextHolder
import app.feedback.data.FeedbackProvider
import app.feedback.data.FeedbackProviderImpl
import app.feedback.shake.ShakeEventHandler
import app.lifecycle.ActivityListener
import com.zoho.zennonix.feedback.ZennonixFeedbackModuleImpl
import sender.AppticsCommunicator
import shake.ShakeControllerHolder

/** The feedback module's parts, each made on first use. */
object FeedbackDependencies {
    val shakeEventHandler: ActivityListener by lazy { ShakeEventHandler(ShakeControllerHolder.shakeController) }

    val feedbackProvider: FeedbackProvider by lazy {
        // The module's source is cast to AppticsCommunicator, so a source of any other type throws
        // ClassCastException on this first access.
        FeedbackProviderImpl(AppContextHolder.appDatabase, ZennonixFeedbackModuleImpl.getSource() as AppticsCommunicator)
    }
}
