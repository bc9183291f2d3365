/*
 * Maps three channel methods to intents for UploadForegroundService: start with a file name,
 * update with a progress value, and stop. Each method answers Flutter with a null success as soon
 * as the request is made, not after the service acts. Unknown methods get notImplemented.
 */
package app.zennonix.flutter

import android.content.Intent
import android.os.Build
import com.zoho.healthgrid.medscribe.MainActivity
import com.zoho.healthgrid.medscribe.UploadForegroundService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Forwards Flutter upload channel calls to [UploadForegroundService]. */
class UploadServiceHandler(val context: MainActivity) : MethodChannel.MethodCallHandler {
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "startService" -> {
                // A missing file name falls back to "Document".
                val fileName = call.argument<String>("fileName") ?: "Document"
                val intent =
                        Intent(context, UploadForegroundService::class.java).apply {
                            action = "ACTION_UPLOAD_START"
                            putExtra(UploadForegroundService.EXTRA_FILE_NAME, fileName)
                        }
                // From API 26 (O) the service must be started with startForegroundService, and the
                // platform then requires it to call startForeground shortly afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else context.startService(intent)
                result.success(null)
            }
            "updateProgress" -> {
                // A missing progress is sent as 0; the value is passed on as given, with no range
                // check.
                val progress = call.argument<Int>("progress") ?: 0
                val intent =
                        Intent(context, UploadForegroundService::class.java).apply {
                            action = UploadForegroundService.ACTION_UPLOAD_UPDATE
                            putExtra("extra_progress", progress)
                        }
                // Updates are sent with plain startService and the update action on every API
                // level.
                context.startService(intent)
                result.success(null)
            }
            "stopService" -> {
                val intent = Intent(context, UploadForegroundService::class.java)
                // The stop request is sent whatever the service's state.
                context.stopService(intent)
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }
}
