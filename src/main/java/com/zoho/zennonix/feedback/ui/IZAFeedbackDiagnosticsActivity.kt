/*
 * Shows a vertical list of diagnostic entries under a custom toolbar, choosing between two data
 * sources with a boolean intent extra. onCreate reads the "isLogs" extra, sets the matching title,
 * and fills the logs list of a lazily created DiagnosticsListHolder from DiagnosticInfo. Only
 * after that does it attach a DiagnosticsAdapter built from this activity. The back image and the
 * home menu item both leave the screen.
 */
package com.zoho.zennonix.feedback.ui

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import core.ContextWrapperFactory
import app.feedback.shake.DiagnosticInfo
import androidx.activity.enableEdgeToEdge
import com.zoho.healthgrid.medscribe.R
import G4.DiagnosticsAdapter
import G4.DiagnosticsListHolder

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class IZAFeedbackDiagnosticsActivity : AppCompatActivity() {
    private lateinit var toolbar : Toolbar
    private lateinit var toolbarTitle : TextView
    private lateinit var toolbarBackAction : ImageView
    private lateinit var diagnosisActivityListView : RecyclerView
    /**
     * Lazy, so the holder is created on first access. It is internal, so other code in the same
     * module can reach it through this activity.
     */
    internal val listHolder = lazy {
        DiagnosticsListHolder()
    }

    /**
     * Only forwards to super and adds no configuration of its own.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * attachBaseContext runs before onCreate, so every resource lookup in this activity goes
     * through the context returned by ContextWrapperFactory.wrap.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperFactory.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.izaanalytics_activity_feedback_diagnosis)
        diagnosisActivityListView = findViewById(R.id.diagnosisActivityListView)
        val rootView = findViewById<View>(R.id.root_view)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarBackAction = findViewById(R.id.toolbar_back_action)
        // Light status-bar icons off, through the insets controller of the running API level
        WindowCompat.getInsetsController(window, rootView).isAppearanceLightStatusBars = false
        // Only on API 29 and above; older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = false
        }
        // Both listeners hand the insets back untouched and add no padding, so while drawing edge
        // to edge the root view and toolbar keep only the spacing their layout gives them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, windowInsets ->
            windowInsets
        }
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { _, windowInsets ->
            windowInsets
        }
        toolbarBackAction.setOnClickListener {
            finish()
        }

        // A missing extra counts as true, so a launch without it shows the logs title and the
        // pending diagnostic info.
        val isLogs = intent.getBooleanExtra(FEATURE_VALUE_KEY, true)
        if(isLogs)
            toolbarTitle.text = getString(R.string.analytics_diagnosis_activity_logs_title)
        else
            toolbarTitle.text = getString(R.string.analytics_diagnosis_activity_diagnosis_info_title)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar; the built-in
        // title is hidden because toolbarTitle already shows one.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val listHolderItems = listHolder.value.logs
        // Cleared before refilling, so entries from an earlier fill of the same holder are not
        // repeated.
        listHolderItems.clear()
        if (isLogs) {
            listHolderItems.addAll(DiagnosticInfo.getPendingDiagnosticInfo())
        } else {
            listHolderItems.addAll(DiagnosticInfo.getDiagnosticInfoEntries())
        }
        diagnosisActivityListView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        diagnosisActivityListView.adapter = DiagnosticsAdapter(this)
    }

    /**
     * The home item calls onBackPressed, then still falls through to super, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val FEATURE_VALUE_KEY = "isLogs"
    }
}
