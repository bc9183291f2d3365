/*
 * Collects the shared flow in mode 0; NullFeedbackLambda throws for any value that reaches it.
 */
package app.feedback.shake

import app.core.AppContextHolder

import kotlinx.coroutines.flow.collectLatest

internal class ObserveFeedbackEventsLambda {
    suspend fun observe() {
        MappingFlow(AppContextHolder.sharedFlow, 0).collectLatest(NullFeedbackLambda())
    }
}
