package ratings

/** An event of a group, as the rating criteria name it: the key of their event goals and of the events' progress. */
data class EventKey(val group: String, val event: String)
