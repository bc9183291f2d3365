/*
 * Carries the feedback text, account lists, type, include flags and attachments together.
 */
package app.feedback.shake

class FeedbackPayload(
    val feedbackMessage: String, val accounts: ArrayList<*>,
    val guestAccounts: ArrayList<*>,
    val type: Int, val includeDiagnostics: Boolean,
    val includeLogs: Boolean, val attachments: ArrayList<*>
)
