package com.zoho.zennonix.feedback.ui

import compat.InsetsControllerApi26
import compat.InsetsControllerApi30
import compat.InsetsControllerApi35
import compat.InsetsControllerBase
import compat.ViewInsets
import core.LocaleContextWrapper
import app.feedback.shake.DiagnosticInfo
import edgetoedge.EdgeToEdgeSupport
import G4.DiagnosticsAdapter
import G4.DiagnosticsListHolder
import viewhandle.ViewHandle
import windowapi.WindowApi29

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
    private val listHolder = lazy {
        DiagnosticsListHolder()
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Wrapping the base context before any resource is loaded makes every string and layout in
     * this activity resolve through LocaleContextWrapper.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContextWrapper(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EdgeToEdgeSupport.enable(this)
        setContentView(R.layout.izaanalytics_activity_feedback_diagnosis)
        diagnosisActivityListView = findViewById(R.id.diagnosisActivityListView)
        val rootView = findViewById<View>(R.id.root_view)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbarBackAction = findViewById(R.id.toolbar_back_action)
        // Picks the insets controller matching the running API level
        val viewHandle = ViewHandle(rootView, 18)
        val sdkInt = Build.VERSION.SDK_INT
        (if (sdkInt >= 35) InsetsControllerApi35(window, viewHandle)
        else if (sdkInt >= 30) InsetsControllerApi30(window, viewHandle)
        else if (sdkInt >= 26) InsetsControllerApi26(window, viewHandle)
        else InsetsControllerBase(window, viewHandle)).setLightStatusBars(false)
        // WindowApi29 is only called on API 29 and above; older devices skip it.
        if (Build.VERSION.SDK_INT >= 29) {
            WindowApi29.configure(window)
        }
        // Both listeners hand the insets back unchanged, so nothing here consumes them and child
        // views still receive them.
        ViewInsets.setOnApplyListener(rootView) { _, windowInsets ->
            windowInsets
        }
        ViewInsets.setOnApplyListener(toolbar) { _, windowInsets ->
            windowInsets
        }
        toolbarBackAction.setOnClickListener {
            finish()
        }

        // A missing "isLogs" extra counts as true, so callers must pass false to get the diagnosis
        // info view. The same flag picks both the toolbar title and the list source.
        val isLogs = intent.getBooleanExtra(FEATURE_VALUE_KEY, true)
        if(isLogs)
            toolbarTitle.text = getString(R.string.analytics_diagnosis_activity_logs_title)
        else
            toolbarTitle.text = getString(R.string.analytics_diagnosis_activity_diagnosis_info_title)
        setSupportActionBar(toolbar)
        supportActionBar!!.o()

        val listHolderItems = listHolder.value.items
        // Clearing before filling means the list holds only the entries for the current mode.
        listHolderItems.clear()
        if (isLogs) {
            listHolderItems.addAll(DiagnosticInfo.getPendingDiagnosticInfo())
        } else {
            listHolderItems.addAll(DiagnosticInfo.getDiagnosticInfoEntries())
        }
        diagnosisActivityListView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        diagnosisActivityListView.adapter = DiagnosticsAdapter(this)
    }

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
