/*
 * Shows a list of strings as plain rows, one bare TextView for each item, with no inflated layout
 * and a single view type.
 */
package com.zoho.zennonix.crosspromotion

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The recommended apps' list: one line with each app's name. */
class PromoAdapter(private val data: List<String>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The holder is an anonymous subclass wrapping a TextView; binding casts itemView back to
     * TextView, so the two must stay paired.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as TextView).text = data[position]
    }

    override fun getItemCount() = data.size
}
