package app.feedback.shake

import app.core.AppContextHolder

import kotlinx.coroutines.flow.collectLatest

internal class ObserveFeedbackEventsLambda {
    suspend fun observe() {
        val sharedFlow = AppContextHolder.sharedFlow
        // collectLatest cancels the handler still running for the previous value when a new one
        // arrives.
        MappingFlow(sharedFlow, 0).collectLatest(NullFeedbackLambda())
    }
}
