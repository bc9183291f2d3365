/*
 * One row of ZennonixUserInfo: a user of the app, the org it belongs to (empty when none), its
 * properties as JSON ({data, datatype, updatedTime}) and whether it is the current user.
 */
package app.db

class BatchRecord(val userId: String, val sessionId: String, var isCurrent: Boolean) {
    var rowId: Int = 0
    var orgId: String = ""
    var properties: String? = null
    var isValid: Boolean = true
}
