/*
 * Builds and shows two dialogs on the main activity that cannot be cancelled: a consent prompt
 * with three buttons, and an info page inflated from a layout. Both read their strings from the
 * resources of the context returned by ContextWrapperFactory.wrap. Both take their theme from
 * analytics.getDialogTheme(). The consent prompt can record in the module preferences that it was
 * shown, so later calls with checkPreference set return before building anything.
 */
package app.analytics

import android.app.Dialog
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.zoho.zennonix.analytics.AnalyticsModuleImpl
import com.zoho.healthgrid.medscribe.MainActivity
import com.zoho.healthgrid.medscribe.R
import core.ContextWrapperFactory
import androidx.appcompat.app.AlertDialog
import infopage.ConsentInfoClickListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import prompt.ConsentClickListener
import androidx.appcompat.view.ContextThemeWrapper

/**
 * Consent and info dialogs. Uses MaterialAlertDialogBuilder and falls back to AlertDialog.Builder
 * when its classes are missing at runtime.
 */
object ConsentDialogs {

    /**
     * Both flags are getters that return true on every read, and nothing in this object changes
     * them.
     */
    val feedbackEnabled: Boolean
        get() = true

    val consentEnabled: Boolean
        get() = true

    @JvmField
    internal val analytics: AnalyticsModuleImpl = AnalyticsModuleImpl

    fun showConsentDialog(activity: MainActivity, checkPreference: Boolean) {
        // With checkPreference set, the dialog is shown only once
        if (checkPreference && analytics.getModulePreferences().getBoolean("dontShowConsentAgain", false)) return
        // The wrapper is used only to look up strings. The builders themselves get the activity.
        val wrapper: ContextWrapper = ContextWrapperFactory.wrap(activity)
        // MaterialAlertDialogBuilder is tried first. If its classes cannot be loaded at runtime, the
        // NoClassDefFoundError falls back to AlertDialog.Builder with the same theme value, so the
        // dialog still appears.
        val builder: AlertDialog.Builder = try {
            MaterialAlertDialogBuilder(activity, analytics.getDialogTheme())
        } catch (e: NoClassDefFoundError) {
            AlertDialog.Builder(activity, analytics.getDialogTheme())
        }
        builder.setTitle(wrapper.resources.getString(R.string.zap_app_consent_dialog_title))
        builder.setMessage(wrapper.resources.getString(R.string.zap_app_consent_dialog_desc))
        // Each button gets a listener built with its own code: deny is 4, later is 5 and allow is
        // 6. That code is the only thing that tells the three listeners apart here.
        builder.setNegativeButton(wrapper.resources.getString(R.string.zap_app_btn_deny), ConsentClickListener(4))
        builder.setNeutralButton(wrapper.resources.getString(R.string.zap_app_btn_later), ConsentClickListener(5))
        builder.setPositiveButton(wrapper.resources.getString(R.string.zap_app_btn_allow), ConsentClickListener(6))
        // Because the dialog cannot be cancelled, back presses and outside touches do nothing, and
        // the user must pick one of the three buttons.
        builder.setCancelable(false).create().show()
        // The flag is written after show() whatever the user picks, so choosing later still stops
        // the next checked call. With checkPreference false, the flag is neither read nor written.
        if (checkPreference) {
            val editor = analytics.getModulePreferences().edit()
            editor.putBoolean("dontShowConsentAgain", true).apply()
        }
    }

    fun showInfoDialog(activity: MainActivity) {
        val wrapper: ContextWrapper = ContextWrapperFactory.wrap(activity)
        // A theme value of 0 is replaced with AppDialogTheme here. showConsentDialog passes the
        // raw value on, 0 included.
        val theme = if (analytics.getDialogTheme() == 0) R.style.AppDialogTheme else analytics.getDialogTheme()
        // The layout is inflated through a ContextThemeWrapper so its views use the same theme as
        // the dialog. The parent is null because setView attaches the view later.
        val infoView: View = LayoutInflater.from(ContextThemeWrapper(activity, theme)).inflate(R.layout.zennonix_info_page, null)
        (infoView.findViewById<TextView>(R.id.infoPageMessage1)).text = wrapper.resources.getString(R.string.zap_app_info_msg_1)
        (infoView.findViewById<TextView>(R.id.infoPageMessage2)).text = wrapper.resources.getString(R.string.zap_app_info_msg_2)
        (infoView.findViewById<TextView>(R.id.infoPageBtn)).text = wrapper.resources.getString(R.string.zap_app_info_msg_3)
        val builder: AlertDialog.Builder = try {
            MaterialAlertDialogBuilder(activity, theme)
        } catch (e: NoClassDefFoundError) {
            AlertDialog.Builder(activity, theme)
        }
        builder.setView(infoView)
        val dialog: Dialog = builder.setCancelable(false).create()
        (infoView.findViewById<TextView>(R.id.infoPageBtn)).setOnClickListener(ConsentInfoClickListener(2, activity, dialog))
        dialog.show()
    }
}
