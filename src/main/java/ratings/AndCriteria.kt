package ratings

/**
 * A rating criteria: the goal (or, when score-based, the weightage) of each event, screen and
 * session range, the goal score, and the anchor events and screens whose hits run the check.
 */
class AndCriteria(
    val eventsCriteria: HashMap<EventKey, Int>,
    val screensCriteria: HashMap<String, Int>,
    val sessionCriteria: HashMap<String, Int>,
    val isScoreBased: Boolean
) {
    var goalScore = 0
    var hasAnchor = false

    /** Anchor event names by their group. */
    val anchorEvents = HashMap<String, HashSet<String>>()
    val anchorScreens = ArrayList<String>()
}
