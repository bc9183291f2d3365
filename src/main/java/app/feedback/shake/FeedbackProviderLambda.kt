/*
 * Two function values that yield a feedback provider: none at all, or the one module returns.
 */
package app.feedback.shake

import app.feedback.data.FeedbackProvider

internal enum class FeedbackProviderLambda : () -> FeedbackProvider? {
    NULL_PROVIDER {
        override fun invoke(): FeedbackProvider? = null
    },
    MODULE_PROVIDER {
        override fun invoke(): FeedbackProvider? =
            FeedbackHelper.module.getLazyProvider()
    }
}
