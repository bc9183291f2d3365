/*
 * Tracks crashes and, on Android 11 and later, the previous run's ANR. initialize first registers
 * the crash callback with the stats collector. It then reads the last process exit and, if it was
 * an ANR, pulls the main-thread part of its trace, builds a JSON record with screen and device
 * details, and saves it through the crash data source on an IO coroutine. showCrashPopup runs a
 * chain of preference checks before offering to send the stored last crash. lazyStats is shared by
 * both paths and by ZennonixNonFatals, which cast it to CrashRepository.
 */
package com.zoho.zennonix.crash

import android.app.Activity
import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.lifecycle.f0_2
import app.core.AppContextHolder
import com.zoho.healthgrid.medscribe.MainActivity
import com.zoho.healthgrid.medscribe.R
import core.ContextWrapperFactory
import core.CoroutineHelper
import core.ModuleBase
import core.ModuleType
import crashsupport.ZennonixModuleConfig
import crashsupport.CrashComponents
import androidx.appcompat.app.AlertDialog
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.json.JSONObject
import repository.CrashDataSource
import app.stats.CrashRepository

object ZennonixCrashTracker : ModuleBase() {

    @JvmField
    val trackingEnabled = true
    @JvmField
    val anrTrackingEnabled = true
    @JvmField
    val lazyStats: Lazy<CrashDataSource> = lazy { AppContextHolder.crashRepository.value }

    @JvmField
    val lock = Object()

    override fun getModuleType() = ModuleType.CRASHES

    val config: ZennonixModuleConfig get() = CrashComponents.moduleConfig.value

    val unsupportedStats: Nothing? get() = null

    val unsupportedLogger: Nothing? get() = null


    override fun initialize() {
        if (trackingEnabled) {
            AppContextHolder.statsCollector.listeners.add(CrashComponents.crashCallback.value)
        }

        // getHistoricalProcessExitReasons and ApplicationExitInfo exist only from API 30 (R).
        // Older devices skip ANR collection, but the callback registration above has already
        // happened.
        if (!anrTrackingEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return

        f0_2.n()
        val activityManager = AppContextHolder.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = AppContextHolder.context.packageName
        // Asks for up to 10 exits of this package from any process (pid 0). The list comes back
        // most recent first, so index 0 is the last exit.
        val traceInformation = activityManager.getHistoricalProcessExitReasons(packageName, 0, 10)
        if (traceInformation.isNotEmpty()) {
            val applicationExitInfo = traceInformation[0]
            // Only the latest exit is examined, so an ANR further back in the list is ignored.
            if (applicationExitInfo.reason != ApplicationExitInfo.REASON_ANR) {
                f0_2.n()
                return
            }
            val happenedTime = applicationExitInfo.timestamp
            val issueName: String? = applicationExitInfo.description
            val trace  : String? = extractMessageFromInputStream(applicationExitInfo)
            // A record is built only when a trace could be read. An empty string still counts as a
            // trace.
            val crashObject: JSONObject? = if (trace != null) {
                JSONObject().apply {
                    put("issuename", issueName)
                    put("happenedat", happenedTime)
                    synchronized(lock) {}
                    put("customproperties", JSONObject())
                    // Uses whatever activity the tracker references while initialize runs, or an
                    // empty name when there is none.
                    val currentActivity: Activity? = AppContextHolder.activityTracker.activityRef?.get()
                    put(
                        "screenname",
                        currentActivity?.javaClass?.canonicalName ?: ""
                    )
                    put("sessionstarttime", 0L)
                    put("ram", CoroutineHelper.getRAMValue(AppContextHolder.context))
                    put("rom", CoroutineHelper.getROMValue())
                    put("edge", f0_2.i())
                    put("batterystatus", CoroutineHelper.getBatteryLevel(AppContextHolder.context))
                    put("orientation", f0_2.m().configurationCode)
                    put("serviceprovider", CoroutineHelper.getServiceProviderName(AppContextHolder.context))
                    put("networkstatus", f0_2.l())
                    put("message", trace)
                    put("happenedcount", 1)
                    put("errortype", "native")
                    // Holds the single exit timestamp, matching a happenedcount of 1.
                    put("listofhappenedtime", happenedTime)
                }
            } else null
            if (crashObject == null) {
                f0_2.n()
                return
            }
            f0_2.n()
            val dataSource = lazyStats.value
            val exitTimestamp = applicationExitInfo.timestamp
            // Fire and forget. initialize returns before saveAnrStats finishes, and nothing keeps
            // or cancels this scope.
            CoroutineScope(Dispatchers.IO).launch {
                dataSource.saveAnrStats(exitTimestamp, crashObject)
            }
            f0_2.n()
        }
    }

    /**
     * Reads the trace as UTF-8 lines. It starts collecting at the first line containing "main" in
     * quotes and stops at the first line containing "----- end". For example, lines X, "main"
     * prio=5, Y, ----- end give "\"main\" prio=5\nY\n". It returns null when there is no stream or
     * opening it throws IOException. It returns "" if the end marker never appears or comes before
     * the main header, because result is set only on break.
     */
    private fun extractMessageFromInputStream(applicationExitInfo: ApplicationExitInfo): String?  {
        val inputStream: InputStream = try {
            applicationExitInfo.traceInputStream ?: return null
        } catch (e: IOException) {
            return null
        }
        val bufferedReader = BufferedReader(
            InputStreamReader(
                inputStream, StandardCharsets.UTF_8
            )
        )
        val TRACE_HEADER = "\"main\" "
        val END_HEADER = "----- end"
        var line: String?
        var atMainThread = false
        var wantToRead = false
        var result = ""
        val returnString = StringBuilder("")
        while ((bufferedReader.readLine().also { line = it }) != null) {
            // The header test comes before the append, so the "main" line itself is kept.
            if(line!!.contains(TRACE_HEADER))
                atMainThread = true
            if(line!!.contains(END_HEADER))
                wantToRead = true
            // The end test also comes before the append, so the end line is never included.
            if(wantToRead) {
                result = returnString.toString()    //we want to read only main thread
                break
            }
            if(atMainThread)
                returnString.append(line + "\n")
        }
        bufferedReader.close()
        return result
    }

    /**
     * Each guard returns without a dialog: the user chose never to show it, the version is
     * archived, error tracking is off, the last crash is already tracked, or no parsable
     * lastCrashInfo is stored. The order matters only in that cheaper preference reads come first.
     */
    fun showCrashPopup(activity: MainActivity) {
        if (getPreferences("zennonix_crash_settings").getBoolean("dontShowPopupAgain", false)) {
            f0_2.n()
            return
        }
        if (AppContextHolder.prefs().getBoolean("is_version_archived", false)) {
            f0_2.n()
            return
        }
        if (!AppContextHolder.prefs().getBoolean(
                "error_tracking_status",
                true
            )
        ) {
            f0_2.n()
            return
        }
        val crashRepository = lazyStats.value as CrashRepository
        if (crashRepository.preferences.getBoolean("isLastCrashTracked", false)) { //if there is a crash tracked
            f0_2.n()
            return
        }
        val lastCrashInfo = runCatching {
            crashRepository.preferences.getString("lastCrashInfo", null)?.let { JSONObject(it) }
        }
        // A parse failure does not return here. getOrNull below yields null, and the null check
        // then returns.
        if (lastCrashInfo.exceptionOrNull() != null) {
            f0_2.n()
        }
        val crashJson: JSONObject? = lastCrashInfo.getOrNull()
        if (crashJson == null) {
            f0_2.n()
            return
        }
        val contextWrapper: ContextWrapper =
            ContextWrapperFactory.wrap(activity)
        // Falls back to the plain AppCompat builder when Material classes are missing at runtime.
        // Theme id 0 lets the builder resolve the context's default dialog theme.
        val builder: AlertDialog.Builder = try {
            MaterialAlertDialogBuilder(
                activity,
                0
            )
        } catch (e: NoClassDefFoundError) {
            AlertDialog.Builder(activity, 0)  //fallback dialog
        }
        builder.setCancelable(true)
        builder.setTitle(
            contextWrapper.resources.getString(
                R.string.settings_appticscrash_dialog_title,
                activity.applicationInfo.loadLabel(activity.packageManager)
                    ?: "App"
            )
        )
        builder.setMessage(
            contextWrapper.resources.getString(
                R.string.settings_appticscrash_dialog_message
            )
        )
        // Sends the JSON parsed above. This method sets no tracked flag itself, so any later popup
        // suppression depends on sendCrash.
        builder.setPositiveButton(
            contextWrapper.resources.getString(
                R.string.settings_appticscrash_dialog_send_button
            )
        ) { _, _ ->
            (lazyStats.value as CrashRepository).sendCrash(crashJson)
        }
        builder.setNeutralButton(
            contextWrapper.resources.getString(
                R.string.settings_appticscrash_dialog_cancel
            )
        ) { dialog, _ -> dialog.dismiss() }
        // Persists the flag read by the first guard, so later calls return immediately. Cancel
        // only dismisses, so the popup can appear again on a later call.
        builder.setNegativeButton(
            contextWrapper.resources.getString(
                R.string.settings_appticscrash_dialog_never_show
            )
        ) { _, _ ->
            getPreferences("zennonix_crash_settings").edit().putBoolean(
                "dontShowPopupAgain",
                true
            ).apply()
        }
        // setCancelable(true) lets back or an outside touch cancel the dialog, and this closes it.
        builder.setOnCancelListener { dialog -> dialog.dismiss() }
        builder.create().show()
        f0_2.n()
    }
}
