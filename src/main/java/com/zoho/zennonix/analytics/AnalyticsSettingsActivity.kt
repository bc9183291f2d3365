/*
 * The analytics settings screen: the tracking options, the current one checked; picking one
 * stores it in the device's tracking-state store.
 */
package com.zoho.zennonix.analytics

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import app.listener.TrackingState
import app.util.ZennonixUtil
import com.zoho.healthgrid.medscribe.R

/**
 * UNKNOWN is skipped before indexing, so the label array must list the remaining states in entry
 * order: the first state left gets labels[0] and id 1, and a shorter array throws at
 * labels[index].
 */
class AnalyticsSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.zennonix_analytics_settings)
        val options = findViewById<RadioGroup>(R.id.trackingOptions)
        val labels = resources.getStringArray(R.array.zennonix_tracking_options)
        TrackingState.entries.filter { it != TrackingState.UNKNOWN }.forEachIndexed { index, state ->
            options.addView(RadioButton(this).apply {
                id = index + 1
                text = labels[index]
                // If the stored value matches none of the listed states, every button is left
                // unchecked.
                isChecked = state.value == ZennonixUtil.getTrackingState()
                // Each click stores the value at once; nothing else confirms it.
                setOnClickListener { ZennonixUtil.setTrackingState(state.value) }
            })
        }
    }
}
