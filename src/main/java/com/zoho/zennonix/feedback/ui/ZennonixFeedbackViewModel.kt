/*
 * Holds the feedback form's state and turns it into a submission. Accounts, guest accounts, the
 * selected index and attachments come from the ZennonixFeedbackAction. saveState writes these,
 * with the form fields, as JSON into the module's preferences. The init block launches
 * checkStateWhileProcessDeath on the main dispatcher. sendFeedback reads the spinner and switches,
 * builds log text and a JSON report, then runs SendFeedbackTask on the IO dispatcher, which
 * reports back through the optional callback.
 */
package com.zoho.zennonix.feedback.ui

import android.graphics.BitmapFactory
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.f0_2
import androidx.lifecycle.viewModelScope
import app.listener.fetchStoredPair
import app.feedback.shake.DiagnosticInfo
import app.feedback.shake.FeedbackHelper
import app.feedback.shake.SendFeedbackTask
import feedbackflow.ZennonixFeedbackAction
import app.feedback.shake.DeviceMetaInfo
import feedbackflow.FeedbackCallback
import feedbackmodel.FeedbackAttachment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject

internal open class ZennonixFeedbackViewModel(
    zennonixFeedbackAction: ZennonixFeedbackAction
) : ViewModel() {

    val accounts: ArrayList<String> = zennonixFeedbackAction.accounts
    val guestAccounts: ArrayList<String> = zennonixFeedbackAction.guestAccounts
    var selectedIndex = zennonixFeedbackAction.selectedIndex
    val attachments = zennonixFeedbackAction.attachments
    /**
     * Set by getSelectedAccountName. sendFeedback uses its second value only when the chosen
     * account equals its first.
     */
    private var selectedAccount: Pair<String, String?>? = null
    internal var loaded = true
    private var feedbackSent = false
    val loadedState
        get() = loaded

    fun getFeedbackSentState() = feedbackSent

    fun setLoaded(value: Boolean) {
        loaded = value
    }

    fun getSelectedAccountName(): String? {
        // runBlocking blocks the calling thread until fetchStoredPair returns. A null result
        // leaves any earlier selectedAccount in place.
        val pair = runBlocking {
            fetchStoredPair()
        }
        if (pair != null) {
            selectedAccount = pair
            return pair.first
        }
        return null
    }

    init {
        viewModelScope.launch(Dispatchers.Main) {
            checkStateWhileProcessDeath(this@ZennonixFeedbackViewModel)
        }
    }

    fun markFeedbackSent() {
        feedbackSent = true
    }

    internal fun initLogs() {
    }

    companion object {
        /**
         * Example: for a 4000x3000 image with a requested size of 1000x750, the halves are
         * 2000x1500. The loop doubles 1→2→4 and stops when 1500/4 = 375 drops below 750, returning
         * 4, which decodes to 1000x750. The result is 1 when the image already fits.
         */
        fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int,
        ): Int {
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth
                ) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Treats size as a decimal byte count and truncates by digit count without rounding. For
         * example, "999" gives "999 B", "45678" gives "45 KB" and "1234567" gives "1 MB". Only
         * "10000000" is accepted among 8-digit strings; any other 8-digit string, or a longer one,
         * throws.
         */
        fun formatSize(size: String): String {
            if (size.length <= 3) {
                return "$size B"
            } else if (size.length in 4..6) {
                val kb = size.substring(0, size.length - 3)
                return "$kb KB"
            } else if (size.length == 7) {
                val mb = size.substring(0, size.length - 6)
                return "$mb MB"
            } else if (size.length == 8 && size == "10000000") {
                return "10 MB"
            } else {
                throw Exception()
            }
        }
    }

    fun saveState(feedbackMessage: String, isLogsEnabled: Boolean, isDiagnosticsEnabled: Boolean) {
        val preferences = FeedbackHelper.module.getSharedPreferences()
        val editor = preferences.edit()
        //create json using each arraylist and the other parameters
        val json = JSONObject().also {
            it.put("feedbackMessage", feedbackMessage)
            it.put("isLogsEnabled", isLogsEnabled)
            it.put("isDiagnosticsEnabled", isDiagnosticsEnabled)
            val accArr = JSONArray()
            accounts.forEach { a -> accArr.put(a) }
            val guestArr = JSONArray()
            guestAccounts.forEach { a -> guestArr.put(a) }
            val attachmentsArr = JSONArray()
            // Entries that are not FeedbackAttachment are dropped. Each kept entry is stored as a
            // JSON string, not a nested object, so a reader must parse it a second time.
            attachments.forEach { a ->
                if (a is FeedbackAttachment) {
                    val attachmentJson = JSONObject().also { obj ->
                        obj.put("uri", a.filePath.toString())
                        obj.put("originalUri", a.originalUri.toString())
                        obj.put("imageSize", a.imageSize)
                        obj.put("imageName", a.imageName)
                    }.toString()
                    attachmentsArr.put(attachmentJson)
                }
            }
            it.put("attachments", attachmentsArr)
            it.put("accounts", accArr)
            it.put("guestAccounts", guestArr)
            it.put("selectedIndex", selectedIndex)
        }
        editor.putString("feed_state", json.toString())
        // apply() writes asynchronously, so the saved state may not be on disk yet when this
        // returns.
        editor.apply()
    }

    fun sendFeedback(
        deviceMeta: DeviceMetaInfo,
        feedbackMessage: String,
        accountSpinner: AppCompatSpinner,
        systemLogsSwitch: SwitchCompat,
        diagnosticInfoSwitch: SwitchCompat,
        quartzId: String?,
        feedbackCallback: FeedbackCallback?
    ) {
        //currently selected account
        val accountSpinnerSelectedPosition = accountSpinner.selectedItemPosition
        // The spinner must have a selection whose position is valid for accounts. When nothing is
        // selected, the position is -1 and this lookup throws.
        var zuid: String? = accounts[accountSpinnerSelectedPosition]
        val attachmentPaths = ArrayList<String>()
        attachments.forEach {
            if (it is FeedbackAttachment) {
                attachmentPaths.add(it.filePath.toString())
            }
        }

        // The chosen account goes as selectedMail unless it is a guest account, or debug logging
        // is on and position 0 is chosen. For example, with debugLogging on, position 0 and a
        // non-guest account, both selectedMail and guestMail are null.
        val selectedMail: String? = if (!(FeedbackHelper.debugLogging && accountSpinnerSelectedPosition == 0) && !guestAccounts.contains(zuid)
        ) {
            zuid
        } else null
        // The stored second value is sent only when the stored pair's first value equals the
        // chosen account; otherwise this is null.
        val matchedAccount = if (zuid == selectedAccount?.first) selectedAccount?.second else null
        val guestMail = if (guestAccounts.contains(zuid)) zuid else null

        val orientation = deviceMeta.orientation
        val screenName = deviceMeta.screenName
        val type = deviceMeta.type
        val source = deviceMeta.source

        // A switch counts only if its source has entries, so a checked switch with nothing
        // collected adds no log.
        val isSystemLogsIncluded = systemLogsSwitch.isChecked && DiagnosticInfo.pendingInfoList.isNotEmpty()
        val isDiagnosticInfoIncluded = diagnosticInfoSwitch.isChecked && DiagnosticInfo.diagnosticInfoMap.isNotEmpty()

        var sysLog: StringBuilder? = null
        var diagLog: StringBuilder? = null
        if (isDiagnosticInfoIncluded) {
            f0_2.n()
            val diagBuilder = StringBuilder()
            diagLog = diagBuilder
            DiagnosticInfo.getDiagnosticInfoEntries().forEach {
                diagBuilder.append(it.log)
                // Heading entries are followed by a dashed marker before the newline, which
                // separates sections in the text.
                if (it.isHeading) {
                    diagBuilder.append("------")
                }
                diagBuilder.append("\n")
            }
        }

        if (isSystemLogsIncluded) {
            f0_2.n()
            val sysBuilder = StringBuilder()
            sysLog = sysBuilder
            DiagnosticInfo.getPendingDiagnosticInfo().forEach { sysBuilder.append(it.log).append("\n") }
        }

        // Counts one per included log: both logs give 2, either one gives 1, and neither gives 0.
        val logFileCount = if (isSystemLogsIncluded) {
            1 + if (isDiagnosticInfoIncluded) {
                1
            } else 0
        } else if (isDiagnosticInfoIncluded) {
            0 + 1
        } else 0

        val feedbackMap = JSONObject().also {
            it.put("report", feedbackMessage)
            val module = FeedbackHelper.module
            it.put("networkstatus", module.getDeviceMetaInfo().networkStatus)
            it.put("networkbandwidth", 0)
            it.put("orientation", orientation)
            it.put("battery", module.getDeviceMetaInfo().batteryLevel)
            it.put("edge", module.getDeviceMetaInfo().edgeStatus)
            it.put("ram", module.getDeviceMetaInfo().totalRam)
            it.put("screenname", screenName)
            it.put("sessionstarttime", module.getDeviceMetaInfo().sessionStartTime)
            it.put("attachmentcount", attachmentPaths.size)
            it.put("logfilecount", logFileCount)
            it.put("tag", "")
            it.put("type", type)
            it.put("source", source)
            it.put("happendat", System.currentTimeMillis())
            // The quartzid key is added only when quartzId is non-null. happendat is the build
            // time in milliseconds.
            quartzId?.let { _quartzId->it.put("quartzid", _quartzId)}
        }

        // This scope is not tied to viewModelScope, so sending continues after the view model is
        // cleared, and sendFeedback returns before the task runs. Each log is wrapped in its own
        // Ref, whose element stays null when that log was not included.
        CoroutineScope(Dispatchers.IO).launch {

            SendFeedbackTask(
                feedbackMap,
                selectedMail,
                matchedAccount,
                guestMail,
                Ref.ObjectRef<StringBuilder>().also { it.element = sysLog },
                Ref.ObjectRef<StringBuilder>().also { it.element = diagLog },
                attachmentPaths,
                { feedbackCallback?.invoke(it) }
            ).run()
        }
    }
}
