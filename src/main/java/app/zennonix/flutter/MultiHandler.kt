/*
 * One class serves several callback interfaces, and delegate is cast to whatever the called entry
 * point expects. For construct, onApplyWindowInsets and onSuccess, the kind value picks the
 * branch. construct creates objects by reflection, either through a no-arg constructor (kind 15)
 * or by handing the class to z3.v_2.a.a, and it wraps any failure in a RuntimeException with a
 * message. b, c, onMethodCall and run ignore kind and rely only on the delegate's type, so a
 * delegate of the wrong type fails there with ClassCastException.
 */
package app.zennonix.flutter

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.graphics.Insets
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.inputmethod.InputConnectionCompat
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.internal.ObjectConstructor
import com.zoho.healthgrid.medscribe.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.util.ViewUtils
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

/** Shared callback implementation; [kind] selects what each entry point does with [delegate]. */
class MultiHandler(val delegate: Any, val kind: Int) :
        MethodChannel.MethodCallHandler,
        OnApplyWindowInsetsListener,
        OnSuccessListener<Any?>,
        ViewUtils.ViewVisitor,
        s5.b_2,
        ObjectConstructor<Any?> {
    override fun construct(): Any? {
        return when (kind) {
            15 -> {
                // Kind 15 expects a Constructor, which is called with no arguments.
                val constructor = delegate as Constructor<*>
                try {
                    constructor.newInstance()
                } catch (exception: InstantiationException) {
                    throw RuntimeException(
                            "Failed to invoke constructor '" + C3.c_2.b(constructor) + "' with no args",
                            exception
                    )
                } catch (exception: InvocationTargetException) {
                    // The target's own exception is passed as the cause instead of the reflective
                    // wrapper, so the stack trace points into the constructor body.
                    throw RuntimeException(
                            "Failed to invoke constructor '" + C3.c_2.b(constructor) + "' with no args",
                            exception.cause
                    )
                } catch (exception: IllegalAccessException) {
                    throw RuntimeException(
                            "Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                            exception
                    )
                }
            }
            else -> {
                // Every kind other than 15 expects a Class here; any exception during creation is
                // wrapped with the type named in the message.
                val type = delegate as Class<*>
                try {
                    z3.v_2.a.a(type)
                } catch (exception: Exception) {
                    throw RuntimeException(
                            "Unable to create instance of " + type +
                                    ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                            exception
                    )
                }
            }
        }
    }

    override fun b(input: u5.b_2): Any {
        // Returns the delegate itself whatever the input is.
        return delegate as u5.c_2
    }

    fun c(request: B.b_2, flags: Int, bundle: Bundle?): Boolean {
        val editText = delegate as AppCompatEditText
        var extras = bundle
        val sdk = Build.VERSION.SDK_INT
        // From API 25, when INPUT_CONTENT_GRANT_READ_URI_PERMISSION is set in flags, c() is called
        // on request.e first; if it throws, the method returns false and nothing further runs.
        if (sdk >= Build.VERSION_CODES.N_MR1 && (flags and InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
            try {
                (request.e as S.h_2).c()
            } catch (exception: Exception) {
                return false
            }
            val parcelable = (request.e as S.h_2).f() as Parcelable
            // The extras are copied rather than written into the caller's Bundle; a null bundle
            // gets a fresh one.
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable)
        }
        val info = request.e as S.h_2
        val data = ClipData(info.description, ClipData.Item(info.a()))
        val builder: Q.c_2
        // API 31 and up uses m1.d_2, while older versions use Q.d_2 with its fields set directly;
        // both get the same data and the same source, SOURCE_INPUT_METHOD.
        if (sdk >= Build.VERSION_CODES.S) {
            builder = m1.d_2(data, ContentInfoCompat.SOURCE_INPUT_METHOD)
        } else {
            val compatBuilder = Q.d_2()
            builder = compatBuilder
            compatBuilder.e = data
            compatBuilder.n = ContentInfoCompat.SOURCE_INPUT_METHOD
        }
        builder.c(info.d())
        builder.setExtras(extras)
        // True only when performReceiveContent returns null.
        return ViewCompat.performReceiveContent(editText, builder.build()) == null
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        return when (kind) {
            2 -> {
                // Kind 2 expects a T.h_2 whose c and d fields hold the values from the previous
                // call.
                val state = delegate as T.h_2
                val callbacks = state.b
                val current = Insets.subtract(insets.getInsets(519), insets.getInsets(64))
                val ignoringVisibility = Insets.subtract(insets.getInsetsIgnoringVisibility(519), insets.getInsetsIgnoringVisibility(64))
                // Callbacks are updated only when either value changed, so repeated identical
                // insets trigger nothing.
                if (current != state.c || ignoringVisibility != state.d) {
                    state.c = current
                    state.d = ignoringVisibility
                    // Walks from the last callback to the first, setting both values on each
                    // before calling its c().
                    for (index in callbacks.size - 1 downTo 0) {
                        val callback = callbacks.get(index) as T.c_2
                        callback.c = current
                        callback.d = ignoringVisibility
                        callback.c()
                    }
                }
                // The insets are passed through unchanged.
                insets
            }
            else -> com.zoho.accounts.zohoaccounts.utils.a(delegate as List<*>, view, insets)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val activity = delegate as MainActivity
        if (call.method == "setEnabled") {
            // A missing "enabled" argument counts as false.
            val enabled = call.argument<Boolean>("enabled") ?: false
            activity.screenProtectionEnabled = enabled
            // The flag is stored at once on the calling thread, while ViewFlagRunnable runs on the
            // UI thread; success can be returned before that task has run.
            activity.runOnUiThread(ViewFlagRunnable(activity, enabled))
            result.success(null)
            return
        }
        result.notImplemented()
    }

    override fun onSuccess(value: Any?) {
        when (kind) {
            // Kinds 4 and 5 both invoke an X4.d_2; 7, 8, 9 and every other kind invoke a Z.g_2.
            4 -> (delegate as X4.d_2).invoke(value)
            5 -> (delegate as X4.d_2).invoke(value)
            7 -> (delegate as Z.g_2).invoke(value)
            8 -> (delegate as Z.g_2).invoke(value)
            9 -> (delegate as Z.g_2).invoke(value)
            else -> (delegate as Z.g_2).invoke(value)
        }
    }

    override fun run(view: View): Boolean {
        // Expects delegate to be an array of view classes; true when the view holds one of them.
        @Suppress("UNCHECKED_CAST")
        return ViewUtils.hasChildViewOfType(view, delegate as Array<Class<out View>>)
    }
}
