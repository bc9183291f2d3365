/*
 * The crash module's parts: its crash step and the report of a crash or non-fatal, with the keys
 * of the ANR report (ZennonixCrashTracker).
 */
package crashsupport

import android.util.Log
import androidx.lifecycle.f0_2
import app.core.AppContextHolder
import app.stats.CrashStep
import app.stats.statsSend
import core.CoroutineHelper
import core.ModuleBase
import org.json.JSONObject

/** The crash module's settings; it has none of its own. */
class ZennonixModuleConfig

object CrashComponents {
    val moduleConfig = lazy { ZennonixModuleConfig() }

    /** Stores the crash as the tracking state allows; it is sent at the next start. */
    val crashCallback = lazy {
        CrashStep { t -> AppContextHolder.crashRepository.value.statsSend(createExceptionJson(null, t, "java"), false, false, true) }
    }
}

/** The report of [throwable] as it happens now, in the current session and screen. */
fun createExceptionJson(properties: JSONObject?, throwable: Throwable, errortype: String): JSONObject {
    val context = AppContextHolder.context
    val happenedAt = System.currentTimeMillis()
    return JSONObject()
        .put("issuename", throwable.toString())
        .put("happenedat", happenedAt)
        .put("customproperties", properties ?: JSONObject())
        .put("screenname", AppContextHolder.activityTracker.activityRef?.get()?.javaClass?.canonicalName ?: "")
        .put("sessionstarttime", ModuleBase.sessionStartTime)
        .put("ram", CoroutineHelper.getRAMValue(context))
        .put("rom", CoroutineHelper.getROMValue())
        .put("edge", f0_2.i())
        .put("batterystatus", CoroutineHelper.getBatteryLevel(context))
        .put("orientation", f0_2.m().configurationCode)
        .put("serviceprovider", CoroutineHelper.getServiceProviderName(context))
        .put("networkstatus", f0_2.l())
        .put("message", Log.getStackTraceString(throwable))
        .put("happenedcount", 1)
        .put("errortype", errortype)
        .put("listofhappenedtime", happenedAt)
}

fun createNonFatalJson(properties: JSONObject?, throwable: Exception) = createExceptionJson(properties, throwable, "java")
