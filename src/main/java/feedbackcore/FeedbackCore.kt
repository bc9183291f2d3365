package feedbackcore

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.feedback.shake.IZADeviceMetaInfo
import com.zoho.healthgrid.medscribe.R
import sender.FeedbackSender

/** What the feedback module offers its screens and senders. */
interface FeedbackModuleApi {
    fun getDeviceMetaInfo(): IZADeviceMetaInfo
    fun getSharedPreferences(): SharedPreferences
    fun getSource(): FeedbackSender
    fun getContext(): Context
    fun getCurrentActivity(): Activity?
}

/** The styled attributes of the annotation view (tool colours and stroke width). */
object AnnotationStyleable {
    val attrs: IntArray get() = R.styleable.IZAImageAnnotation
}
