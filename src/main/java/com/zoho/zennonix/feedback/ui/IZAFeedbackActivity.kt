/*
 * The feedback form: the account to send as (the signed-in user, or a guest), the message, whether
 * to include the logs and the diagnostics (each viewable on its own screen), the attached images
 * (each opens in the annotation screen) and send. Opened with the Strings previousScreenName,
 * orientation, source and type; an image in the intent's data (with fileName) is attached.
 */
package com.zoho.zennonix.feedback.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feedback.shake.DeviceMetaInfo
import app.feedback.shake.FeedbackHelper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.zoho.healthgrid.medscribe.R
import core.ContextWrapperFactory
import feedbackflow.ZennonixFeedbackAction
import feedbackmodel.FeedbackAttachment
import G4.AccountAdapter
import G4.AttachmentAdapter
import G4.FeedbackClickListener
import G4.submitResult
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class IZAFeedbackActivity : AppCompatActivity() {
    internal lateinit var viewModel: ZennonixFeedbackViewModel
    private lateinit var accountSpinner: AppCompatSpinner
    private lateinit var attachmentList: RecyclerView

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperFactory.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.izaanalytics_activity_feedback)
        // The guest comes first; the signed-in user, when there is one, is added and chosen.
        val guest = arrayListOf(getString(R.string.zennonix_feedback_guest))
        val action = ZennonixFeedbackAction(ArrayList(guest), guest, 0, ArrayList())
        viewModel = ViewModelProvider(this, viewModelFactory { initializer { ZennonixFeedbackViewModel(action) } })[ZennonixFeedbackViewModel::class.java]
        viewModel.getSelectedAccountName()?.takeIf { it !in viewModel.accounts }?.let {
            viewModel.accounts += it
            if (savedInstanceState == null) viewModel.selectedIndex = viewModel.accounts.size - 1
        }
        if (savedInstanceState == null) {
            intent.data?.let { addAttachment(it, intent.getStringExtra("fileName") ?: it.lastPathSegment ?: "image.png") }
        }

        findViewById<View>(R.id.toolbar_back_action).setOnClickListener(FeedbackClickListener(this, 0))
        findViewById<View>(R.id.logs_button).setOnClickListener(FeedbackClickListener(this, 1))
        findViewById<View>(R.id.diagnostics_button).setOnClickListener(FeedbackClickListener(this, 2))
        findViewById<View>(R.id.attach_button).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
        findViewById<View>(R.id.send_feedback).setOnClickListener { send() }
        accountSpinner = findViewById(R.id.account_spinner)
        accountSpinner.adapter = AccountAdapter(this)
        accountSpinner.setSelection(viewModel.selectedIndex)
        accountSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                viewModel.selectedIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        attachmentList = findViewById(R.id.attachments_list)
        attachmentList.layoutManager = LinearLayoutManager(this)
        attachmentList.adapter = AttachmentAdapter(this)
    }

    private fun addAttachment(uri: Uri, name: String) {
        viewModel.attachments += FeedbackAttachment.of(this, uri, uri, name)
    }

    fun showAttachments() {
        attachmentList.adapter?.notifyDataSetChanged()
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun send() {
        val dialog = Ref.ObjectRef<AlertDialog>()
        dialog.element = MaterialAlertDialogBuilder(this)
            .setView(layoutInflater.inflate(R.layout.izaanalytics_progress_dialog_circular_ui, null))
            .setCancelable(false)
            .show()
        val meta = DeviceMetaInfo(
            intent.getStringExtra("orientation") ?: "", intent.getStringExtra("previousScreenName") ?: "",
            intent.getStringExtra("type") ?: "1", intent.getStringExtra("source") ?: "0"
        )
        // The result comes on a background thread; the dialog and the screen are told on the main one.
        viewModel.sendFeedback(
            meta, findViewById<EditText>(R.id.feedback_message).text.toString(), accountSpinner,
            findViewById<SwitchCompat>(R.id.logs_switch), findViewById<SwitchCompat>(R.id.diagnostics_switch), null
        ) { sent -> runOnUiThread { submitResult(sent, dialog, this) } }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) return
        if (requestCode == PICK_IMAGE) {
            addAttachment(uri, uri.lastPathSegment ?: "image.png")
        } else if (requestCode == ANNOTATE) {
            // The annotated copy replaces the attachment; the image first attached is kept as its original.
            val position = data.getIntExtra("attachmentPosition", -1)
            val old = viewModel.attachments.getOrNull(position) ?: return
            viewModel.attachments[position] = FeedbackAttachment.of(this, uri, old.originalUri, old.imageName)
        }
        showAttachments()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(
            findViewById<EditText>(R.id.feedback_message).text.toString(),
            findViewById<SwitchCompat>(R.id.logs_switch).isChecked, findViewById<SwitchCompat>(R.id.diagnostics_switch).isChecked
        )
    }

    override fun onDestroy() {
        // A form closed for good leaves no state to restore.
        if (isFinishing) FeedbackHelper.module.getSharedPreferences().edit().remove("feed_state").apply()
        super.onDestroy()
    }

    companion object {
        private const val PICK_IMAGE = 502
        private const val ANNOTATE = 501
    }
}

/**
 * After the process was ended under the form, its saved state (see ZennonixFeedbackViewModel.saveState)
 * gives back the chosen account and the attachments; the message and switches come back with the
 * views' own state.
 */
internal suspend fun checkStateWhileProcessDeath(viewModel: ZennonixFeedbackViewModel) {
    val preferences = FeedbackHelper.module.getSharedPreferences()
    val state = JSONObject(preferences.getString("feed_state", null) ?: return)
    preferences.edit().remove("feed_state").apply()
    viewModel.selectedIndex = state.optInt("selectedIndex", viewModel.selectedIndex)
    val attachments = state.getJSONArray("attachments")
    for (i in 0 until attachments.length()) {
        val saved = JSONObject(attachments.getString(i))
        viewModel.attachments += FeedbackAttachment(
            Uri.parse(saved.getString("uri")), Uri.parse(saved.getString("originalUri")),
            saved.getString("imageSize"), saved.getString("imageName"), null
        )
    }
}
