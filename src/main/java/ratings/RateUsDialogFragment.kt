package ratings

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.zoho.healthgrid.medscribe.R
import com.zoho.zennonix.rateus.ZennonixInAppRatings

/**
 * The rate-us prompt. Rate opens the app's page in the store; later lets the prompt come back after
 * the wait the rating module keeps; never keeps it away (the module shows it again only after a later).
 */
class RateUsDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val preferences = ZennonixInAppRatings.getPreferences()
        return AlertDialog.Builder(requireContext(), requireArguments().getInt("theme"))
            .setTitle(R.string.rate_us_title)
            .setMessage(R.string.rate_us_message)
            .setPositiveButton(R.string.rate_us_rate) { _, _ ->
                preferences.edit().putBoolean("isPopupCancelled", false).apply()
                val store = Uri.parse("https://play.google.com/store/apps/details?id=" + requireContext().packageName)
                startActivity(Intent(Intent.ACTION_VIEW, store).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            .setNeutralButton(R.string.rate_us_later) { _, _ -> preferences.edit().putBoolean("isPopupCancelled", true).apply() }
            .setNegativeButton(R.string.rate_us_never) { _, _ -> preferences.edit().putBoolean("isPopupCancelled", false).apply() }
            .create()
    }
}
