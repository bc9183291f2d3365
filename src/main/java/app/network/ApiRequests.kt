package app.network

object ApiRequests {
    /**
     * An upload of [typeName] reports ("crash", "nonfatal", "anr") to the backend's versioned path, as
     * engagements go (app/stats/EngagementUploadLambda.kt): gzipped body, the device's ids and the
     * attempt bookkeeping as query parameters, each optional one only when known.
     */
    fun buildUploadRequest(
        isDebug: Boolean, typeName: String, authHeader: String, mapId: String, apid: String,
        packageName: String, deviceId: String?, anonDeviceId: String?, customerGroupId: String?, userId: String?,
        payload: ByteArray, portalId: String, projectId: String, frameworkId: String, appVersionId: String,
        attempt: Int?, firstAttemptTime: Long?, lastSeenTime: Long?
    ): Request {
        val builder = RequestBuilder("/sdk/v1/$portalId/$projectId" + (if (isDebug) "/debug" else "") + "/$typeName/add")
        builder.headers = mapOf("Authorization" to authHeader, "mapid" to mapId, "apid" to apid, "Content-Encoding" to "application/gzip")
        builder.queryParams = listOfNotNull(
            deviceId?.let { "deviceid" to it }, anonDeviceId?.let { "anondeviceid" to it },
            customerGroupId?.let { "customergroupid" to it }, "appversionid" to appVersionId, "frameworkid" to frameworkId,
            "packagename" to packageName, userId?.let { "userid" to it }, attempt?.let { "attempt" to "$it" },
            firstAttemptTime?.let { "firstattempttime" to "$it" }, lastSeenTime?.let { "lst" to "$it" }
        ).toMap()
        builder.setBody(payload)
        return builder.build()
    }
}
