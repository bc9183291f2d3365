/*
 * Runs one of many small deferred actions, chosen by an integer kind fixed at construction, so one
 * Runnable type can be handed to anything that takes a Runnable. run() switches on kind, casts
 * target to the type that branch expects, and does the work: activity recreation, channel replies,
 * lifecycle events, a polling wait for a job, or loading emoji font metadata. Kind 0 reads the
 * shared handler and reflected members from ActivityRecreator and passes them to tryRelaunch below
 * API 28.
 */
package app.dispatch

import android.app.Activity
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Trace
import android.os.strictmode.Violation
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.O_2
import androidx.core.graphics.TypefaceCompat
import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.provider.FontsContractCompat

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformViewsController

import java.io.InputStream
import java.lang.reflect.Method
import java.nio.MappedByteBuffer


import app.activity.DeferredRunner
import app.activity.ReportTask
import app.office.ResultCallback
import app.channel.ResultHolder
import app.compat.MultiTypeHandler
import app.connectivity.ConnectivityEvents
import app.emoji.FontRequestLoader
import app.exceptions.SelectorException
import app.handlers.MainThreadTask
import app.insets.InsetsState
import app.jobs.JobTracker
import app.metadata.MetadataRepo
import app.parsing.MetadataReader
import app.selector.SelectorLauncher
import app.tasks.HandlerTask
import app.tracing.TraceNames
import app.ui.SheetSettlingTracker

/**
 * Each kind expects one target type. run casts target without a check, so a mismatched pair throws
 * ClassCastException when run. Kinds with no branch of their own fall to the else case and need a
 * Violation target.
 */
class DispatchRunnable(val target: Any, val kind: Int) : Runnable {

    /**
     * Stores the violation with kind 21, which has no branch of its own, so running it rethrows
     * the violation from the else case.
     */
    constructor(name: String, violation: Violation) : this(violation, 21)

    override fun run() {
        when (kind) {
            0 -> {
                val activity = target as Activity
                // Nothing happens for an activity that is already finishing, on any API level.
                if (activity.isFinishing) return
                val mainHandler = ActivityRecreator.mainHandler
                // relaunchMethod may be null; tryRelaunch checks for that on API 26 and 27.
                val relaunchMethod = ActivityRecreator.relaunchMethod
                val sdk = Build.VERSION.SDK_INT
                if (sdk >= Build.VERSION_CODES.P) {
                    // API 28+ recreates directly.
                    activity.recreate()
                } else if (!tryRelaunch(activity, mainHandler, relaunchMethod, sdk)) {
                    // Relaunch path unavailable or failed: plain recreate.
                    activity.recreate()
                }
            }

            2 -> (target as MethodChannel.Result).notImplemented()
            3 -> (target as Function0<*>).invoke()
            4 -> {
                // The view is detached from the ViewGroup that holds it. If it has no parent, or
                // the parent is not a ViewGroup, nothing changes.
                val flutterView: View = (target as InsetsState).view
                (flutterView.parent as? ViewGroup)?.removeView(flutterView)
            }

            5 -> {
                val behavior = target as SheetSettlingTracker
                behavior.settlingPosted = false
            }

            6 -> (target as ResultHolder).result.notImplemented()
            7 -> {
                val receiver = target as ConnectivityEvents
                val events: EventChannel.EventSink = receiver.eventSink
                // The cast has no check, so the manager field must hold a ConnectivityManager.
                val manager = receiver.connectivity.manager as ConnectivityManager

                // activeNetwork is null when there is no default network, and the capabilities
                // handed to transportNamesOf may then be null.
                val network = manager.activeNetwork
                val capabilities = manager.getNetworkCapabilities(network)

                // Each run sends one event with the transport names for the current default
                // network.
                events.success(MultiTypeHandler.transportNamesOf(capabilities))
            }

            8 -> (target as ResultCallback).onResult(null)
            9 -> {
                val owner = target as O_2
                val lifecycle: LifecycleRegistry = owner.q
                // The pause check comes first. When owner.e and owner.c are both zero, one run
                // dispatches ON_PAUSE and then ON_STOP, in that order. ON_STOP also needs owner.n,
                // which is set just above or may already be true.
                if (owner.e == 0) {
                    owner.n = true
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.c == 0 && owner.n) {
                    lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.o = true
                }
            }

            10 -> (target as SelectorLauncher).getCallback()
                .onError(
                    SelectorException(
                        "Failed to launch the selector UI. " +
                                "Hint: ensure the `context` parameter is an Activity-based context.",
                        3
                    )
                )

            11 -> (target as com.google.android.material.textfield.c_2).t(true)
            12 -> (target as com.google.android.material.textfield.i).apply {
                // The popup state is read once, so t and m get the same value.
                val popupShowing = h.isPopupShowing
                t(popupShowing)
                m = popupShowing
            }

            13 -> (target as TextInputLayout).requestLayout()
            14 -> (target as com.google.android.material.timepicker.e_2).m()
            15 -> {
                val runner = target as DeferredRunner
                val runnable = runner.runnable
                // The runnable is cleared only after it returns, so a second run does nothing. If
                // run() throws, it stays set.
                if (runnable != null) {
                    runnable.run()
                    runner.runnable = null
                }
            }

            16 -> ReportTask.execute(target as ReportTask)
            17 -> PlatformViewsController.b(target as PlatformViewsController)
            18 -> {
                val tracker = target as JobTracker
                try {
                    val flags = booleanArrayOf(true) // using array to emulate pass by reference

                    // 3000 polls with 200 ms sleeps between them cap the wait at about 600 s.
                    // count reaches 0 on the 3000th pass, after 2999 sleeps, and the timeout
                    // exception is thrown.
                    var count = 3000
                    while (flags[0]) {
                        // flags is shared with each posted MainThreadTask. Nothing else holds the
                        // array, so the loop ends only when one of those tasks clears flags[0]. A
                        // new task is posted on every pass, whether or not the previous one has
                        // run.
                        Handler(Looper.getMainLooper()).post(MainThreadTask(26, tracker, flags))
                        if (--count <= 0) {
                            throw Exception("Timeout waiting for the job to finish")
                        }
                        // The sleep is skipped once the flag has dropped, so the loop exits at
                        // once.
                        if (flags[0]) {
                            Thread.sleep(200)
                        }
                    }
                } catch (ex: Exception) {
                    // Both the timeout and an interrupted sleep land here and are reported on the
                    // main thread.
                    Handler(Looper.getMainLooper()).post(MainThreadTask(27, tracker, ex))
                }
                // Cleared on both the normal and the Exception path.
                tracker.job = null
            }

            19 -> {
                val loader = target as FontRequestLoader
                // Work stops before it starts if no callback is registered. The lock is held only
                // for this check, so the callback is read again under the lock before delivery.
                synchronized(loader.lock) {
                    if (loader.callback == null) {
                        return
                    }
                }

                // error collects any Throwable from fetching, decoding or delivering. Only the
                // success path returns early, so every other path ends in onFailed and cleanUp.
                val error: Throwable = try {
                    val fontsFromProvider = loader.retrieveFontInfo()
                    val resultCode: Int = fontsFromProvider.resultCode
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                        synchronized(loader.lock) {
                        }
                    }
                    if (resultCode == FontsContractCompat.Columns.RESULT_CODE_OK) {
                        try {
                            val metadataList = try {
                                // The trace sections nest. Each beginSection is closed by a
                                // finally, inner first, so the sections stay balanced even when an
                                // exception escapes.
                                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                                Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"))
                                val typeface: Typeface? = try {
                                    TypefaceCompat.createFromFontInfo(
                                        loader.context,
                                        null,
                                        arrayOf(fontsFromProvider),
                                        Typeface.NORMAL
                                    )
                                } finally {
                                    Trace.endSection()
                                }
                                // The font file is memory-mapped from the provider's URI. A null
                                // buffer and a null typeface both end in the same exception, and
                                // so in onFailed.
                                val buffer: MappedByteBuffer? =
                                    TypefaceCompatUtil.mmap(loader.context, null, fontsFromProvider.uri) as MappedByteBuffer?
                                if (buffer == null || typeface == null) {
                                    throw RuntimeException("Unable to open file.")
                                }
                                try {
                                    Trace.beginSection("EmojiCompat.MetadataRepo.create")
                                    // The metadata read from the mapped buffer and the typeface
                                    // together form the repo that onLoaded receives.
                                    MetadataRepo(typeface, MetadataReader.read(buffer))
                                } finally {
                                    Trace.endSection()
                                }
                            } finally {
                                Trace.endSection()
                            }
                            synchronized(loader.lock) {
                                // If the callback became null after the first check, nothing is
                                // delivered, though cleanUp still runs. An exception thrown by
                                // onLoaded is caught below and goes to onFailed.
                                loader.callback?.onLoaded(metadataList)
                            }
                            loader.cleanUp()
                            return
                        } catch (e: Throwable) {
                            e
                        }
                    } else {
                        // Any result other than OK becomes an error that carries the result code
                        // in its message.
                        RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                } catch (e: Throwable) {
                    e
                }

                synchronized(loader.lock) {
                    loader.callback?.onFailed(error)
                }
                loader.cleanUp()
            }

            else -> {
                // Reached for kind 21 and every other kind without a branch. The violation is
                // rethrown on whatever thread runs this.
                throw target as Violation
            }
        }
    }

    // Relaunches the activity through the activity thread on API 26/27, or recreates it
    // while lifecycle callbacks are registered on older versions. Returns false when the
    // caller must fall back to a plain recreate().
    private fun tryRelaunch(
        activity: Activity,
        mainHandler: Handler,
        relaunchMethod: Method?,
        sdk: Int
    ): Boolean {
        // On API 26 and 27 the reflected relaunch method is required. Without it the caller uses
        // the plain recreate path.
        if ((sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) && relaunchMethod == null) return false
        // At least one of the two reflected stop methods must exist, on every level below P.
        if (ActivityRecreator.performStopMethod == null && ActivityRecreator.performStopLegacyMethod == null) return false
        return try {
            // If either the reflected token or the activity thread is null, the method returns
            // false before any callback is registered.
            val token = ActivityRecreator.tokenField.get(activity) ?: return false
            val activityThread = ActivityRecreator.activityThreadField.get(activity) ?: return false

            val app = activity.application
            val callback = RecreateLifecycleCallbacks(activity)
            // Once registered, the callback is always followed by the HandlerTask(2, app,
            // callback) post in the finally, even if the relaunch call throws.
            app.registerActivityLifecycleCallbacks(callback)

            // Posted before the relaunch call, so it runs later on the handler's looper, queued
            // ahead of the task posted in the finally.
            mainHandler.post(HandlerTask(1, callback, token))
            try {
                if (sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) {
                    // relaunchMethod is non-null here, because the first check returned false
                    // otherwise.
                    relaunchMethod!!.invoke(
                        activityThread, token,
                        null, null, 0, false, null, null, false, false
                    )
                } else {
                    // Below API 26, recreate runs while the lifecycle callbacks are registered.
                    activity.recreate()
                }
            } finally {
                mainHandler.post(HandlerTask(2, app, callback))
            }
            true
        } catch (e: Throwable) {
            // Any reflection or relaunch failure returns false, so the caller falls back to a
            // plain recreate.
            false
        }
    }
}
