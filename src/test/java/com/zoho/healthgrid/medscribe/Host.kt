/*
 * Plays the system and the Dart side around the running app, for the start and the tests. It
 * launches the launcher activity the manifest names (Robolectric has already made the manifest's
 * application), sends method calls through the Flutter stand-in's messenger, runs the services the
 * app starts and stops, and reads what the screen and the notification shade show.
 */
package com.zoho.healthgrid.medscribe

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.os.BatteryManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.media.AudioRecord
import android.media.MediaFormat
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.TextView
import app.zennonix.flutter.SessionHolder
import backend.AnalyticsBackend
import backend.WmsServer
import wms.client.TokenRegistry
import backend.DocumentHost
import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import java.net.URI
import java.time.Duration
import java.util.Properties
import javax.net.ssl.HttpsURLConnection

class Host(val controller: ActivityController<out FlutterFragmentActivity>, private val say: (String) -> Unit) {
    val activity: FlutterFragmentActivity get() = controller.get()
    val messenger: BinaryMessenger get() = activity.flutterEngine!!.dartExecutor.binaryMessenger
    val services = LinkedHashMap<String, ServiceController<out Service>>()

    /** The activities the app started over the launcher activity, the top one shown. */
    val screens = ArrayDeque<ActivityController<out Activity>>()
    val current: Activity get() = screens.lastOrNull()?.get() ?: activity
    private val requestCodes = HashMap<ActivityController<out Activity>, Int>()
    private var toasts = 0

    /** A picture in the gallery: a 200x150 PNG, a blue field with a yellow bar. */
    private fun picture() = File(activity.filesDir.parentFile, "gallery/picture.png").apply {
        parentFile.mkdirs()
        val bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.BLUE); drawRect(20f, 60f, 180f, 90f, Paint().apply { color = Color.YELLOW }) }
        outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** The activities of other apps the app started (not run here). */
    val outside = ArrayList<Intent>()

    /** The dialog showing over the current activity, if any. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** The entry name of a view's resource id, if it has one. */
    private fun idName(view: View) =
        if (view.id != View.NO_ID && view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null

    /** The view shown whose id name, text or description is [target], in the dialog if one shows. */
    fun view(target: String): View {
        fun find(view: View): View? {
            val name = idName(view)
            if (view.visibility == View.VISIBLE && (name == target || (view as? TextView)?.text?.toString() == target ||
                    view.contentDescription?.toString() == target)) return view
            return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        }
        val root = dialog()?.window?.decorView ?: current.window.decorView
        return checkNotNull(find(root)) { "nothing shown: $target" }
    }

    /** Clicks the view shown whose id name, text or description is [target] (a touch reaches its clickable parent), in the dialog if one shows. */
    fun click(target: String) {
        var view = view(target)
        // A list's row is clicked through its list, as a tap on it would be.
        (view.parent as? AdapterView<*>)?.let {
            it.performItemClick(view, it.getPositionForView(view), 0)
            settle()
            return
        }
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        settle()
    }

    /** Types [text] into the text field shown with id name [target], in place of what it held. */
    fun type(target: String, text: String) {
        (view(target) as TextView).text = text
        settle()
    }

    /** Drags a finger over the view with id name [target] from (x1, y1) to (x2, y2), in its pixels. */
    fun drag(target: String, x1: Float, y1: Float, x2: Float, y2: Float) {
        val view = view(target)
        val time = SystemClock.uptimeMillis()
        for ((action, x, y) in listOf(Triple(MotionEvent.ACTION_DOWN, x1, y1), Triple(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2),
                Triple(MotionEvent.ACTION_UP, x2, y2))) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0))
        }
        settle()
    }

    /** The user presses back: the dialog showing goes, or else the current screen is told. */
    fun back() {
        dialog()?.cancel() ?: current.onBackPressed()
        settle()
    }

    /** Writes what the current screen (or its dialog) shows as a PNG. */
    fun screenshot(file: File) {
        val root = dialog()?.window?.decorView ?: current.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    private var startId = 0

    /** Where the document preview's web view navigates next (navigate). */
    private var navigation: String? = null

    /**
     * Plays the renderer (Robolectric's WebView loads no pages): the preview's web view navigates to
     * [url] as its page would, now or, with none showing, as soon as one shows. Its client may take
     * the navigation; else it loads, as does a page the app has it load meanwhile: started, then finished.
     */
    fun navigate(url: String) {
        documents
        navigation = url
        settle()
    }

    private fun playNavigation() {
        val url = navigation ?: return
        val view = SessionHolder.currentSession?.webView ?: return
        navigation = null
        val client = view.webViewClient
        val before = shadowOf(view).lastLoadedUrl
        val taken = client.shouldOverrideUrlLoading(view, object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        if (!taken) view.loadUrl(url)
        val loaded = shadowOf(view).lastLoadedUrl
        if ((!taken || loaded != before) && SessionHolder.currentSession?.webView === view) {
            client.onPageStarted(view, loaded, null)
            client.onPageFinished(view, loaded)
        }
    }

    /** Sends [method] to [channel] (a short name is taken under the app's prefix) and settles. */
    fun call(channel: String, method: String, arguments: Any? = null): BinaryMessenger.Reply =
        messenger.invokeMethod(full(channel), method, arguments).also { settle() }

    fun listen(channel: String, events: (Any?) -> Unit) {
        messenger.listen(full(channel), null) { events(it) }
        settle()
    }

    /** The window loses or regains focus, as when another window covers it or goes away. */
    fun focus(hasFocus: Boolean) {
        controller.windowFocusChanged(hasFocus)
        settle()
    }

    /** The user leaves the app (home) or comes back to it. */
    fun background() {
        controller.pause().stop()
        settle()
        say("${activity.javaClass.simpleName} ${activity.lifecycle.currentState}")
    }

    fun foreground() {
        controller.restart().start().resume()
        settle()
        say("${activity.javaClass.simpleName} ${activity.lifecycle.currentState}")
    }

    /**
     * Lets [ms] pass on the clock and in real time, so both the main looper and other threads go on.
     * Past a minute, the clock jumps over all but the last second (as while the device sleeps).
     */
    fun pass(ms: Long) {
        if (ms > 60_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 1000))
            return pass(1000)
        }
        val end = System.currentTimeMillis() + ms
        var clock = 0L
        // Both must pass: on a busy machine the loop's steps take longer than the 10 ms they add to the clock.
        while (System.currentTimeMillis() < end || clock < ms) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            clock += 10
            settle()
        }
    }

    /** Lets time pass until [condition] holds; fails after [timeoutMs]. */
    fun await(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            pass(20)
        }
    }

    /** Runs the main looper, then starts and stops the services the app asked for, until nothing is left. */
    fun settle() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            playNavigation()
            app.nextStartedActivity?.let { intent ->
                val requestCode = shadowOf(activity).nextStartedActivityForResult.requestCode
                if (intent.component == null) {
                    // Another app's screen: the gallery, asked for an image, gives back a picture; others
                    // (the store page) are noted, not run.
                    say("activity started ${intent.action} ${intent.dataString ?: intent.type}")
                    if (intent.action == Intent.ACTION_GET_CONTENT) {
                        shadowOf(current).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture())))
                    } else {
                        outside += intent
                    }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    screens += Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
                    requestCodes[screens.last()] = requestCode
                    say("activity started ${intent.component?.className}")
                }
            }
            screens.lastOrNull()?.takeIf { it.get().isFinishing }?.let {
                val finished = screens.removeLast().pause().stop().destroy()
                // Its result goes back to the screen that started it for one.
                if ((requestCodes.remove(finished) ?: -1) >= 0) {
                    val shadow = shadowOf(finished.get())
                    shadowOf(current).receiveResult(finished.intent, shadow.resultCode, shadow.resultIntent)
                }
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount()
                say("toast \"${ShadowToast.getTextOfLatestToast()}\"")
            }
            val started = app.nextStartedService
            val stopped = app.nextStoppedService
            if (started == null && stopped == null) return
            if (started != null) {
                val name = started.component!!.className
                @Suppress("UNCHECKED_CAST")
                val controller = services.getOrPut(name) {
                    say("service started $name")
                    Robolectric.buildService(Class.forName(name) as Class<Service>, started).create()
                }
                controller.withIntent(started).startCommand(0, ++startId)
            }
            if (stopped != null) {
                val name = stopped.component!!.className
                services.remove(name)?.let { it.destroy(); say("service stopped $name") }
            }
        }
    }

    /** What the screen shows (visible views, with ids and texts) and the notifications posted. */
    fun views(): List<String> {
        val lines = ArrayList<String>()
        fun walk(view: View, depth: Int) {
            if (view.visibility != View.VISIBLE) return
            val id = idName(view)?.let { " #$it" } ?: ""
            val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
            val checked = if ((view as? CompoundButton)?.isChecked == true) " checked" else ""
            val background = view.background?.let { shadowOf(it).createdFromResId }?.takeIf { it > 0 }
                ?.let { " background @drawable/" + view.resources.getResourceEntryName(it) } ?: ""
            lines += "  ".repeat(depth) + view.javaClass.simpleName + id + text + checked + background
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
        }
        if (current.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0) lines += "window FLAG_SECURE"
        val dialog = dialog()
        if (dialog != null) lines += "dialog:"
        walk(dialog?.window?.decorView ?: current.window.decorView, 0)
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (posted in manager.activeNotifications) {
            val extras = posted.notification.extras
            lines += "notification ${posted.id}: ${extras.getCharSequence("android.title")} | " +
                "${extras.getCharSequence("android.text")} | progress ${extras.getInt("android.progress")}/" +
                "${extras.getInt("android.progressMax")}" +
                (if (extras.getBoolean("android.progressIndeterminate")) " indeterminate" else "")
        }
        return lines
    }

    companion object {
        /** Launches the manifest's launcher activity through its whole start, as the system would. */
        fun launch(say: (String) -> Unit = {}): Host {
            backend
            wms
            val app = RuntimeEnvironment.getApplication()
            online(app)
            store(app)
            microphone(app)
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<FlutterFragmentActivity>
            val host = Host(Robolectric.buildActivity(type, intent).setup(), say)
            val activity = host.activity
            say("started ${app.javaClass.name}, ${type.name} ${activity.lifecycle.currentState}")
            say("channels: " + (host.messenger.methodHandlers.keys + host.messenger.streamHandlers.keys))
            host.settle()
            return host
        }

        /** The analytics backend stand-in, where the SDK settings' baseUrl points; one per JVM, up from the first launch. */
        val backend: AnalyticsBackend by lazy {
            val settings = Properties().apply { File("src/main/assets/zennonix.properties").reader().use(::load) }
            AnalyticsBackend(URI(settings.getProperty("baseUrl")).port).apply { start() }
        }

        /** The WMS server stand-in, where the WMS client's serverUrl points; one per JVM, up from the first launch. */
        val wms: WmsServer by lazy { WmsServer(URI(TokenRegistry.serverUrl).port).apply { start() } }
        /** The document host stand-in (the document preview's), whose certificate the app trusts; one per JVM, up from the first navigate (or the start). */
        val documents: DocumentHost by lazy {
            DocumentHost(8472).apply { start(); HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory) }
        }

        /** The device is online (Robolectric's default network has no internet capability), its battery well charged. */
        fun online(context: Context = RuntimeEnvironment.getApplication()) {
            val manager = context.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
            // The battery is 80% full and not charging.
            shadowOf(context.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
            context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        }

        /** The device has the store app, which opens its links, and the app was installed from it. */
        fun store(context: Context) {
            val packages = shadowOf(context.packageManager)
            packages.setInstallSourceInfo(context.packageName, STORE, STORE)
            val page = Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.packageName))
            packages.addResolveInfoForIntent(page, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = STORE; name = "$STORE.Store" } })
        }

        /**
         * The microphone plays a 440 Hz tone at half of full scale, a read taking as long as the sound it
         * gives, at most 20 ms of it; the device has the encoders the recorder asks for (each frame of
         * theirs is the high bytes of its 16-bit samples); the user allows recording.
         */
        fun microphone(context: Context) {
            shadowOf(context as android.app.Application).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
            val tones = java.util.WeakHashMap<AudioRecord, ShadowAudioRecord.AudioRecordSource>()
            ShadowAudioRecord.setSourceProvider { record -> synchronized(tones) { tones.getOrPut(record) { tone(record) } } }
            for (mime in listOf(MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_AUDIO_AMR_NB, MediaFormat.MIMETYPE_AUDIO_AMR_WB,
                    MediaFormat.MIMETYPE_AUDIO_OPUS, MediaFormat.MIMETYPE_AUDIO_FLAC)) {
                ShadowMediaCodec.addEncoder(mime, ShadowMediaCodec.CodecConfig(64 * 1024, 32 * 1024) { input, output ->
                    while (input.remaining() >= 2) output.put(input.order(ByteOrder.LITTLE_ENDIAN).short.toInt().shr(8).toByte())
                })
            }
        }

        /** The [index]th sample of the microphone's tone at [sampleRate]. */
        fun tone(index: Long, sampleRate: Int) = (16384 * sin(2 * PI * 440 * index / sampleRate)).toInt().toShort()

        /** What the microphone gives an AudioRecord: its tone, from the start, one sample a channel per frame. */
        private fun tone(record: AudioRecord) = object : ShadowAudioRecord.AudioRecordSource {
            var frame = 0L

            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                val channels = record.channelCount
                val frames = minOf(sizeInBytes / (2 * channels), record.sampleRate / 50)
                val samples = ByteBuffer.wrap(audioData, offsetInBytes, frames * 2 * channels).order(ByteOrder.LITTLE_ENDIAN)
                repeat(frames) {
                    val sample = tone(frame++, record.sampleRate)
                    repeat(channels) { samples.putShort(sample) }
                }
                Thread.sleep(frames * 1000L / record.sampleRate)
                return frames * 2 * channels
            }
        }

        const val STORE = "com.android.vending"
        const val STORE_PAGE = "https://play.google.com/store/apps/details?id="

        fun full(channel: String) = if ('/' in channel) channel else "com.zoho.healthgrid.medscribe/$channel"

        /** A JSON text as the Flutter codec hands arguments over: HashMap, ArrayList, numbers, strings. */
        fun decode(json: String): Any? = plain(JSONTokener(json).nextValue())

        private fun plain(value: Any?): Any? = when (value) {
            is JSONObject -> value.keys().asSequence().associateWithTo(HashMap()) { plain(value.get(it)) }
            is JSONArray -> (0 until value.length()).mapTo(ArrayList()) { plain(value.get(it)) }
            JSONObject.NULL -> null
            else -> value
        }
    }
}
