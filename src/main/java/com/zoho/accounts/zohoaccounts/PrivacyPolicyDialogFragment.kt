/*
 * Shows a privacy-policy consent dialog. Once the user ticks the checkbox and taps accept, it
 * stores consent in preferences and moves on to the flow named by callingMethod: the login screen,
 * the account chooser, WeChat login, a plain screen callback, or sign-up for any other value. The
 * companion factories fill the private fields before the fragment is shown. onViewCreated wires up
 * the checkbox and both buttons. Accept, reject and pause each close the dialog through
 * super.dismiss(), which reaches onDismiss and reports onDismissed to the screen callback when one
 * is set.
 */
package com.zoho.accounts.zohoaccounts

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.HashMap
import android.content.DialogInterface
import com.zoho.healthgrid.medscribe.R

class PrivacyPolicyDialogFragment : DialogFragment() {

    private lateinit var checkBox: CheckBox
    private lateinit var agreeTerms: TextView
    private var cnURL: String? = null
    private var tokenCallback: IAMTokenCallback? = null
    private var customSignUpURL: String? = null
    /**
     * Selects the branch in onAcceptClicked; any value other than the four matched strings,
     * including null, falls through to sign-up.
     */
    private var callingMethod: String? = null
    private var wechatAppId: String? = null
    /**
     * Read only on the sign-up branch of onAcceptClicked.
     */
    private var params: Map<String, String>?=null
    /**
     * Set only by the single-argument getInstance, which also fixes callingMethod to
     * privacy_screen.
     */
    private var privacyPolicyScreenCallback: PrivacyPolicyScreenCallback?=null

    private fun onAcceptClicked() {
        // Consent is stored under privacy_policy before any branch runs, so it is already recorded
        // if the following call throws.
        PreferenceHelper.setBooleanIntoStoredPref(
            requireContext(),
            "privacy_policy",
            true
        )
        // login_screen and wechat_login_screen force tokenCallback to be non-null and throw if it
        // is missing, and privacy_screen does the same with privacyPolicyScreenCallback;
        // account_chooser and sign-up pass tokenCallback as it is.
        when (callingMethod) {
            "login_screen" -> IAMOAuth2SDK.getInstance(requireContext())
                .presentLoginScreen(requireActivity(), tokenCallback!!)

            "account_chooser" -> AccountChooserBottomSheetDialog.newInstance(
                requireActivity(), tokenCallback
            ).show(requireActivity().supportFragmentManager, "")


            "wechat_login_screen" -> IAMOAuth2SDK.getInstance(requireContext()).presentWeChatLogin(
                requireActivity(),
                wechatAppId,
                tokenCallback!!
            )

            "privacy_screen" -> privacyPolicyScreenCallback!!.onAccepted()

            else -> IAMOAuth2SDKImpl.getInstance(requireContext())
                .internalPresentSignUpScreen(requireActivity(), tokenCallback, params)
        }
        // Dismissing the dialog triggers onDismiss, so a screen callback sees onAccepted followed
        // by onDismissed.
        super.dismiss()


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.privacy_policy_bottom_sheet_dialog,
            container, false
        )
    }

    /**
     * Runs on every dismissal path, so onDismissed comes after onAccepted or onRejected rather
     * than replacing them.
     */
    override fun onDismiss(dialog: DialogInterface) {
        privacyPolicyScreenCallback?.onDismissed()
        super.onDismiss(dialog)
    }

    override fun onPause() {
        super.onPause()
        // The dialog closes whenever the fragment pauses, for example when the app goes to the
        // background; the screen callback then gets onDismissed without onAccepted or onRejected.
        super.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Requires the dialog and its window to exist; a transparent window background leaves only
        // the inflated layout visible, and this is reapplied on each resume.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accept = view.findViewById<Button>(R.id.accept)
        val reject = view.findViewById<Button>(R.id.reject)
        checkBox = view.findViewById(R.id.checkbox)
        agreeTerms = view.findViewById(R.id.acknowledgment_note)

        // Accept follows the checkbox: checked enables it with the checked text colour and accept
        // tint, and unchecked disables it with the disabled tint.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->

            if (buttonView.isChecked) {
                accept.isEnabled = true
                accept.setTextColor(view.context.getColor(R.color.sso_privacy_accept_checked_state))
                accept.background // Get the Drawable from the Button
                    .setTint(view.context.getColor(R.color.sso_privacy_policy_accept_background))

            } else {
                accept.isEnabled = false
                accept.setTextColor(view.context.getColor(R.color.sso_privacy_accept_unchecked_state))
                accept.background // Get the Drawable from the Button
                    .setTint(view.context.getColor(R.color.sso_btn_disable_color))
            }
        }
        accept.setOnClickListener { view ->
            onAcceptClicked()
        }
        // Both calls are null-safe, so the privacy-screen instance, which has no token callback,
        // gets only onRejected, and token flows get a user_cancelled failure.
        reject.setOnClickListener { view ->
            privacyPolicyScreenCallback?.onRejected()
            tokenCallback?.onTokenFetchFailed(IAMErrorCodes.user_cancelled)
            super.dismiss()
        }
        // Lets the links in the acknowledgment text respond to taps.
        agreeTerms.movementMethod = LinkMovementMethod.getInstance()
    }


    companion object {
        /**
         * Only this factory copies params into the arguments bundle, as a Serializable HashMap; it
         * also sets the field directly, and onAcceptClicked reads the field.
         */
        fun newInstance(
            callback: IAMTokenCallback?,
            params: HashMap<String, String>?,
            callingMethod: String
        ): PrivacyPolicyDialogFragment {
            val args = Bundle()

            args.putSerializable("params", params)
            val fragment = PrivacyPolicyDialogFragment()
            fragment.params = params
            fragment.tokenCallback = callback
            fragment.arguments = args
            fragment.callingMethod = callingMethod
            return fragment
        }

        /**
         * Arguments are an empty bundle and params stays null, so a sign-up fall-through passes
         * null params.
         */
        fun getInstance(
            callback: IAMTokenCallback?,
            callingMethod: String
        ): PrivacyPolicyDialogFragment {
            val fragment = PrivacyPolicyDialogFragment()
            val args = Bundle()
            fragment.tokenCallback = callback
            fragment.arguments = args
            fragment.callingMethod = callingMethod
            return fragment
        }
        /**
         * The only factory that sets wechatAppId, which the wechat_login_screen branch reads.
         */
        fun getInstance(
            callback: IAMTokenCallback?,
            callingMethod: String,
            wechatAppId:String?
        ): PrivacyPolicyDialogFragment {
            val fragment = PrivacyPolicyDialogFragment()
            val args = Bundle()
            fragment.tokenCallback = callback
            fragment.arguments = args
            fragment.callingMethod = callingMethod
            fragment.wechatAppId=wechatAppId
            return fragment
        }
        /**
         * Like newInstance, but accepts any Map and leaves it out of the arguments bundle.
         */
        fun getInstance(
            callback: IAMTokenCallback?,
            params: Map<String, String>?,
            callingMethod: String
        ): PrivacyPolicyDialogFragment {
            val fragment = PrivacyPolicyDialogFragment()
            val args = Bundle()
            fragment.tokenCallback = callback
            fragment.arguments = args
            fragment.callingMethod = callingMethod
            fragment.params=params
            return fragment
        }

        /**
         * Creates a PrivacyPolicyDialogFragment for the privacy screen flow
         * @param _privacyPolicyScreenCallback the callback object
         */

        fun getInstance(
            _privacyPolicyScreenCallback: PrivacyPolicyScreenCallback
        ): PrivacyPolicyDialogFragment {
            val fragment = PrivacyPolicyDialogFragment()
            fragment.privacyPolicyScreenCallback=_privacyPolicyScreenCallback
            fragment.callingMethod = "privacy_screen"
            return fragment
        }
    }


}
