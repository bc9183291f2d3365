/*
 * One row of ZennonixJwtInfo: the token the backend issued for this device and the user ids mapped
 * to it.
 */
package auth

class MappedDeviceAuth(
    val mappedDeviceId: String?,
    val authToken: String?,
    val fetchedTimeInMillis: Long,
    val isAnonymous: Boolean
) {
    var anonymousIdTime = 0L
    var mappedIdForRefresh = ""
    var mappedUserIds = ArrayList<String>()
}
