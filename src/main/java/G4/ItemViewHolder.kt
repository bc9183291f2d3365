/*
 * Holds an inflated heading row so DiagnosticsAdapter can bind its text.
 */
package G4

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view)
