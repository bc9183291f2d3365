package app.session

/**
 * Remote config condition with criteria to evaluate
 *
 **/
internal class RemoteConfigCondition {
    /** Unique condition Id of the remote config condition */
    lateinit var conditionId: String

    /** Name of the remote config condition */
    lateinit var conditionName: String

    /** Criteria which is applied on the user to check during runtime */
    lateinit var criteria: HashMap<String, List<String>>

    /**
     * Equality and hash use only id and name. Conditions whose criteria differ still compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RemoteConfigCondition) return false

        if (conditionId != other.conditionId) return false
        if (conditionName != other.conditionName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = conditionId.hashCode()
        result = 31 * result + conditionName.hashCode()
        return result
    }

    override fun toString(): String {
        return "RemoteConfigCondition(conditionID=$conditionId, conditionName=$conditionName)"
    }
}
