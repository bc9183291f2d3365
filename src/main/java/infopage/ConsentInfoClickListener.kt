package infopage

import android.app.Activity
import android.app.Dialog
import android.view.View

/** The info page's button: closes the dialog it is on. */
class ConsentInfoClickListener(private val kind: Int, private val activity: Activity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) = dialog.dismiss()
}
