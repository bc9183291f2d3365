package app.feedback.shake

/** What the feedback form was opened with: orientation code, screen name, type and source, as the intent's Strings. */
class DeviceMetaInfo(val orientation: String, val screenName: String, val type: String, val source: String)
