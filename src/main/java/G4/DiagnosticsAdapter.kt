/*
 * Shows the diagnostics activity's log entries in a RecyclerView. getItemViewType marks heading
 * entries as type 0 and all others as 1, onCreateViewHolder inflates the heading or list layout
 * for that type, and onBindViewHolder writes the entry's log text into the row.
 */
package G4

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zoho.healthgrid.medscribe.R
import com.zoho.zennonix.feedback.ui.IZAFeedbackDiagnosticsActivity

class DiagnosticsAdapter(val activity: IZAFeedbackDiagnosticsActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The count is read from the activity on every call, so the adapter keeps no copy of the log
     * list.
     */
    override fun getItemCount(): Int = activity.listHolder.value.logs.size

    /**
     * Type 0 must match the heading branch in onCreateViewHolder; for example, an entry with
     * isHeading true yields 0 and gets zfb_heading_item.
     */
    override fun getItemViewType(position: Int): Int =
        if (!activity.listHolder.value.logs[position].isHeading) 1 else 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val logList = activity.listHolder
        // Both holder kinds look up the same itemText id, so each layout must contain a TextView
        // with that id.
        when (holder) {
            is ListItemViewHolder -> {
                holder.view.findViewById<TextView>(R.id.itemText).text = logList.value.logs[position].log
            }
            is ItemViewHolder -> {
                holder.view.findViewById<TextView>(R.id.itemText).text = logList.value.logs[position].log

            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(activity)
        if (viewType == 0) {
            val view: View = inflater.inflate(R.layout.zfb_heading_item, parent, false)
            viewHolder = ItemViewHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout.zfb_list_item, parent, false)
            viewHolder = ListItemViewHolder(view)
        }
        return viewHolder
    }
}
