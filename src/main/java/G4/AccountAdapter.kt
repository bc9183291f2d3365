/*
 * Feeds the feedback activity's viewModel.accounts list into an ArrayAdapter, reading that list
 * directly on every call instead of the ArrayAdapter's own storage. getView and getDropDownView
 * both go through bindView, which reuses or inflates a registered_user_row and sets its text. The
 * drop-down version also adds 16dp of left and right padding.
 */
package G4

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zoho.healthgrid.medscribe.R

class AccountAdapter(val activity: com.zoho.zennonix.feedback.ui.IZAFeedbackActivity) :
    ArrayAdapter<String>(activity, R.layout.registered_user_row) {
    /**
     * 16dp is converted to pixels once, at construction, from the activity's display density, and
     * toInt truncates the result. For example, a density of 2.0 gives 32 px.
     */
    private val paddingPx =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            activity.resources.displayMetrics
        ).toInt()

    private fun bindView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled row is reused when one is passed in. Otherwise the row is inflated against
        // parent for its layout params but left unattached, because the adapter view adds it
        // itself.
        val view = convertView
            ?: LayoutInflater.from(activity).inflate(R.layout.registered_user_row, parent, false)
        view.findViewById<TextView>(R.id.registered_user_row_textview).text =
            activity.viewModel.accounts[position]
        return view
    }

    override fun getCount(): Int {
        return activity.viewModel.accounts.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = bindView(position, convertView, parent)
        // Only the left and right padding are replaced, and the top and bottom keep the layout's
        // values. Repeating this on a recycled drop-down row sets the same values again.
        view.setPadding(paddingPx, view.paddingTop, paddingPx, view.paddingBottom)
        return view
    }

    override fun getItem(position: Int): String? {
        return activity.viewModel.accounts[position]
    }

    override fun getItemId(position: Int): Long {
        // Int.hashCode() returns the Int itself, so the id equals the position. For example, row 3
        // gets id 3.
        return position.hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindView(position, convertView, parent)
    }

    override fun hasStableIds(): Boolean {
        return true
    }


}
