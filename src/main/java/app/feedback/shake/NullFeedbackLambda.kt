package app.feedback.shake

/**
 * Never returns normally; the first value it is handed ends collection with an exception.
 */
internal class NullFeedbackLambda : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        // No collected value can be handled: null fails here, any other value fails the cast.
        value!!
        throw ClassCastException()
    }
}
