/*
 * Handles the "copySensitive" channel call. It puts the given text on the system clipboard as
 * plain text, flags it as sensitive on API 33 and up, and answers Flutter with true or a
 * CLIPBOARD_ERROR.
 */
package app.zennonix.flutter

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import com.zoho.healthgrid.medscribe.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Copies text to the clipboard, marking it as sensitive on Android 13 and newer. */
class ClipboardHandler(val context: MainActivity) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "copySensitive" ->
                    try {
                        // A missing "text" argument copies an empty string rather than failing.
                        val text = call.argument<String>("text") ?: ""
                        val clipboard =
                                context.getSystemService(Context.CLIPBOARD_SERVICE) as
                                        ClipboardManager
                        val clip = ClipData.newPlainText("medscribe", text)
                        // EXTRA_IS_SENSITIVE exists from API 33 (TIRAMISU); on older versions the
                        // clip is copied without the flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            clip.description.setExtras(
                                    PersistableBundle().apply {
                                        putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
                                    }
                            )
                        }
                        clipboard.setPrimaryClip(clip)
                        result.success(true)
                    } catch (exception: Exception) {
                        // Any exception, such as one from the system service, is returned as
                        // CLIPBOARD_ERROR with its message, which may be null.
                        result.error("CLIPBOARD_ERROR", exception.message, null)
                    }
            else -> result.notImplemented()
        }
    }
}
