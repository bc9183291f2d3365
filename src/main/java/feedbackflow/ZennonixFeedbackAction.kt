package feedbackflow

import feedbackmodel.FeedbackAttachment

/** What the feedback form starts with: the accounts to choose from (guests among them), the one chosen and the attachments. */
class ZennonixFeedbackAction(
    val accounts: ArrayList<String>,
    val guestAccounts: ArrayList<String>,
    val selectedIndex: Int,
    val attachments: ArrayList<FeedbackAttachment>
)

/** Told whether the feedback was queued or sent (true) or not (false). */
typealias FeedbackCallback = (Boolean) -> Unit
