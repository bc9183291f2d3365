package app.pushsync

/** The stored push-notification status (prefs nf_status): its id, anonymity and whether it awaits sync. */
class NotificationStatus(val nfId: String, val mode: AnonymityMode, val isDirty: Boolean)
