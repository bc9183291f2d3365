/*
 * One-shot LiveData observer that resumes a suspended coroutine with the first value it receives,
 * then detaches itself. The kind picks how that value becomes the result: kind 1 reads an
 * update-check response into an update alert data object or null, and every other kind passes the
 * JSONObject through. Each branch casts, so values must be JSONObject or null.
 */
package app.session

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.zoho.zennonix.appupdates.ZennonixAppUpdateAlertData
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

class JsonResultObserver(
    private val continuation: CancellableContinuation<Any?>,
    private val liveData: LiveData<*>,
    private val kind: Int,
) : Observer<Any?> {
    /**
     * Each branch resumes first and then removes the observer, so later emissions never reach the
     * continuation.
     */
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                continuation.resumeWith(Result.success(value as JSONObject?))
                liveData.removeObserver(this)
            }
            1 -> {
                // For kind 1, a null value or a missing or false "hasupdate" flag resumes with
                // null and builds no alert.
                val json = value as JSONObject?
                if (json == null || !json.optBoolean("hasupdate")) {
                    continuation.resumeWith(Result.success(null))
                } else {
                    val popupInfo = json.optJSONObject("popupinfo")
                    val updateDetails = json.optJSONObject("updatedetails")
                    // The keys updateid, latestversion and option are required, and getString
                    // throws a JSONException if one is absent; the popup and detail fields fall
                    // back to defaults instead.
                    val updateId = json.getString("updateid")
                    val latestVersion = json.getString("latestversion")
                    val title = popupInfo?.optString("title") ?: ""
                    val description = popupInfo?.optString("description") ?: ""
                    val remindMeLater = popupInfo?.optString("remindmelater") ?: ""
                    // The button text prefers a non-blank "updatenow", then a non-blank
                    // "installlater", else empty; for example, updatenow "" with installlater
                    // "Later" gives "Later".
                    val updateNow =
                        if (!popupInfo?.optString("updatenow").isNullOrBlank()) {
                            popupInfo?.optString("updatenow") ?: ""
                        } else if (!popupInfo?.optString("installlater").isNullOrBlank()) {
                            popupInfo?.optString("installlater") ?: ""
                        } else {
                            ""
                        }
                    val ignore = popupInfo?.optString("ignore") ?: ""
                    val updateOption = json.getString("option")
                    // Without updatedetails, reminder defaults to "0" and toForce to 0.
                    val reminder = updateDetails?.optString("reminder") ?: "0"
                    val toForce = updateDetails?.optInt("toforce") ?: 0
                    // popupType is read only for option "1", "2" or "3" with updatedetails
                    // present, and optInt gives 0 for a missing key; option "4" or absent details
                    // give -1.
                    val popupType =
                        if ((json.getString("option") == "1" ||
                                json.getString("option") == "2" ||
                                json.getString("option") == "3") &&
                            updateDetails != null
                        ) {
                            updateDetails.optInt("popuptype")
                        } else {
                            -1
                        }
                    val storeUrl = updateDetails?.optString("storeurl") ?: ""
                    val alertData =
                        ZennonixAppUpdateAlertData(
                            updateId,
                            latestVersion,
                            title,
                            description,
                            remindMeLater,
                            updateNow,
                            ignore,
                            updateOption,
                            reminder,
                            toForce,
                            popupType,
                            storeUrl,
                        )
                    continuation.resumeWith(Result.success(alertData))
                }
                liveData.removeObserver(this)
            }
            else -> {
                val json = value as JSONObject?
                if (json != null) {
                    continuation.resumeWith(Result.success(json))
                } else {
                    continuation.resumeWith(Result.success(null))
                }
                liveData.removeObserver(this)
            }
        }
    }
}
