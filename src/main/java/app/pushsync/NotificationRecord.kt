/*
 * One row of PNStats: the status a push notification reached, for upload.
 */
package app.pushsync

class NotificationRecord(
    val rowId: Int,
    val deviceRowId: Int,
    val isAnon: Boolean,
    val status: Int,
    val timeStamp: Long,
    val notificationId: Long
) {
    var syncFailedCounter = 0
}
