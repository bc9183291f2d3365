/*
 * Bundles many callback, factory and builder roles into one class holding an untyped delegate and
 * an integer kind. Most methods cast delegate to the one type they need and forward to it, so a
 * method called on an instance built for another role throws ClassCastException. The secondary
 * constructors pick the pair: they either store their argument or, given only a kind, build a
 * Handler, counter or node provider themselves. The WMS methods share a WmsSession delegate.
 * handleMessage routes incoming tables by mtype to listeners or session resets, and resetState,
 * reconnect and scheduleReconnect clear and rearm its timer and retry index.
 */
package app.compat

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import accessibility.NodeProviderApi26
import accessibility.NodeProviderLegacy
import android.content.ClipData
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.L
import androidx.appcompat.app.M_2
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import androidx.work.impl.WorkDatabase
import app.timer.RefreshTask
import app.timer.WmsSession
import app.zennonix.flutter.WmsCallback
import app.fetch.ErrorDispatch
import auth.FidoApi
import boundary.BoundaryProxy
import chat.ChatListener
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import contentinfo.PlatformContentInfo
import credentials.RequestCallback
import androidx.credentials.exceptions.ClearCredentialException
import fido.FidoClient
import fido.FidoServiceProxy
import fido.ParcelUtils
import coil.request.ErrorResult
import coil.request.ImageRequest
import imaging.RequestListener
import inject.InstanceFactory
import inject.ServiceFactory
import kotlinx.coroutines.CancellableContinuation
import logging.ZennonixLogger as Logger
import menus.MenuCallback
import androidx.appcompat.view.menu.MenuBuilder
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface
import parsing.MessageParser
import photo.PhotoFetchError
import photo.PhotoFetchListener
import androidx.work.impl.model.Preference
import profiling.InstallResultCallback
import protocol.MessageType
import protocol.RemoteOperation
import socketerrors.WmsException
import targets.DrawableTarget
import com.google.android.gms.tasks.TaskCompletionSource
import ui.EdgeToEdgeCallback
import ui.SheetDialog
import updates.ManagerProvider
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoHolder
import viewcompat.WindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import webview.ProviderFactory
import java.lang.reflect.InvocationTargetException
import java.util.Hashtable
import java.util.Objects
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * delegate is a var because the kind-only constructor replaces the null that the primary
 * constructor leaves behind. kind records the role chosen at construction: 27 for FIDO creation
 * options, 9 for a class loader, 28 for a boxed flag and 5 for a ContentInfo builder. Kinds 6, 25
 * and 26 mark objects built inside the kind-only constructor. Of the methods, only onMenuChanged
 * and onToolbarItemSelected branch on kind; the rest depend on the runtime type of delegate.
 */
open class MultiTypeHandler(@JvmField var delegate: Any?, @JvmField val kind: Int) :
    RemoteOperation,
    WindowInsetsListener,
    ContentInfoBuilder,
    InstallResultCallback,
    RequestCallback,
    DrawableTarget,
    RequestListener,
    MenuCallback,
    androidx.appcompat.widget.o_2,
    com.google.android.material.button.a_2,
    ManagerProvider,
    InstanceFactory,
    ProviderFactory {

    companion object {
        @JvmStatic
        fun transportNamesOf(networkCapabilities: NetworkCapabilities?): ArrayList<String> =
            arrayListOf<String>().apply {
                if (networkCapabilities == null || !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    add("none")
                } else {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                    ) {
                        add("wifi")
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        add("ethernet")
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                        add("vpn")
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        add("mobile")
                    }
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                        add("bluetooth")
                    }
                    // TRANSPORT_SATELLITE is only queried from API 35 (VANILLA_ICE_CREAM), the
                    // level that introduced the constant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE)) {
                        add("satellite")
                    }
                    // This point is reached with the internet capability already confirmed. An
                    // internet network whose transports are none of the ones checked above, for
                    // example USB only, is therefore labelled other.
                    if (isEmpty() && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        add("other")
                    }
                    if (isEmpty()) {
                        add("none")
                    }
                }
            }
    }

    /**
     * Stores only the creation options as delegate, under kind 27. accept later casts them back
     * and writes them into the binder request.
     */
    constructor(api: FidoApi, options: PublicKeyCredentialCreationOptions) : this(options, 27)

    /**
     * Keeps the loader as delegate under kind 9.
     */
    constructor(loader: ClassLoader) : this(loader, 9)

    /**
     * Boxes the flag in an AtomicBoolean under kind 28, so the delegate holds a value that can be
     * changed and read atomically after construction rather than a fixed Boolean.
     */
    constructor(value: Boolean) : this(AtomicBoolean(value), 28)

    /**
     * Runs after the primary constructor has set kind and a null delegate, then fills delegate
     * according to kind. Kind 16 and any kind not listed leave delegate null, so methods that cast
     * delegate to a non-null type throw on such instances.
     */
    constructor(kind: Int) : this(null, kind) {
        when (kind) {
            6 -> {
                // Kind 6 picks the node provider for the running API level: one for 26 and up,
                // another for older releases. The provider receives this before this constructor
                // returns. At that point kind is already set, and delegate stays null until the
                // assignment completes.
                delegate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NodeProviderApi26(this)
                } else {
                    NodeProviderLegacy(this)
                }
            }

            16 -> {
            }

            25 -> {
                val looper = Looper.getMainLooper()
                val handler: Handler
                // Kind 25 needs a main-thread Handler whose messages are asynchronous, so
                // synchronization barriers do not hold them back. From API 28, Handler.createAsync
                // provides such a Handler directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = Handler.createAsync(looper)
                } else {
                    handler = try {
                        // Before API 28, the three-argument constructor that takes an async flag
                        // is not public. It is therefore located by reflection and called with
                        // true for the flag.
                        val ctor = Handler::class.java.getDeclaredConstructor(
                            Looper::class.java,
                            Handler.Callback::class.java,
                            Boolean::class.javaPrimitiveType
                        )
                        ctor.newInstance(looper, null, true)
                    } catch (e: IllegalAccessException) {
                        // If the constructor cannot be found, accessed or instantiated, a plain
                        // Handler on the same looper is used instead. Its messages are synchronous
                        // and do obey barriers.
                        Handler(looper)
                    } catch (e: InstantiationException) {
                        Handler(looper)
                    } catch (e: NoSuchMethodException) {
                        Handler(looper)
                    } catch (e: InvocationTargetException) {
                        // InvocationTargetException means the constructor itself threw. An
                        // unchecked cause is rethrown unchanged and a checked cause is wrapped in
                        // RuntimeException, so callers never see the reflection wrapper.
                        val cause = e.cause
                        if (cause is RuntimeException) throw cause
                        if (cause is Error) throw cause
                        throw RuntimeException(cause)
                    }
                }
                delegate = handler
            }

            26 -> {
                // Kind 26 starts a counter at zero as its delegate.
                delegate = AtomicInteger(0)
            }

            else -> {
                delegate = null
            }
        }
    }

    /**
     * Starts a platform ContentInfo.Builder for the clip and source under kind 5. setLinkUri,
     * setFlags and setExtras all update this same builder, so they must run before build for their
     * values to appear in the built object.
     */
    constructor(clip: ClipData, source: Int) : this(ContentInfo.Builder(clip, source), 5)

    /**
     * Requires a ServiceFactory delegate. The object it supplies must be a g_2, otherwise the cast
     * throws ClassCastException before anything is returned.
     */
    override fun get(): Any {
        val manager = (delegate as ServiceFactory).get()
        return com.google.android.play.core.integrity.c_2(manager as com.google.android.play.core.integrity.g_2)
    }

    /**
     * Sends the stored creation options to the remote service as transaction code 1. The request
     * parcel is written in a fixed order: interface token, callback binder, presence marker, then
     * the options. Flag 0 makes the call synchronous, so it blocks until the reply parcel is
     * filled or an error is thrown.
     */
    override fun accept(target: Any?, completion: Any?) {
        val client: com.google.android.gms.common.internal.a_2 = target as FidoClient
        // target must be a FidoClient and completion a TaskCompletionSource. Otherwise these casts
        // throw before any parcel is obtained, so nothing needs recycling.
        val callbacks = androidx.room.k_2(completion as TaskCompletionSource<Any?>)
        val service = client.q() as FidoServiceProxy
        val options: Parcelable = delegate as PublicKeyCredentialCreationOptions
        val data = Parcel.obtain()
        data.writeInterfaceToken(service.descriptor)
        val version = ParcelUtils.version
        data.writeStrongBinder(callbacks)
        // The 1 marks the following Parcelable as present, the usual convention for a non-null
        // Parcelable argument. Without it, the receiving side would read the options starting at
        // the wrong position.
        data.writeInt(1)
        options.writeToParcel(data, 0)
        val reply = Parcel.obtain()
        try {
            service.remote.transact(1, data, reply, 0)
            // readException rethrows any exception the remote side wrote into the reply, so remote
            // failures surface here as local exceptions.
            reply.readException()
        } finally {
            // This cleanup returns both parcels to the pool even when transact or readException
            // throws. Neither parcel may be touched after it is recycled.
            data.recycle()
            reply.recycle()
        }
    }

    /**
     * Forwards every result code to the ProfileInstallReceiver delegate. For the three error
     * codes, data must be a Throwable or null. Any other object throws ClassCastException, and the
     * code is then not forwarded.
     */
    override fun setResult(resultCode: Int, data: Any?) {
        if (resultCode == ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND || resultCode == ProfileInstaller.RESULT_IO_EXCEPTION || resultCode == ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            val throwable = data as Throwable?
        }
        (delegate as ProfileInstallReceiver).setResultCode(resultCode)
    }

    override fun build(): ContentInfoHolder {
        // Builds the platform ContentInfo from the kind 5 builder and wraps it, so callers receive
        // a ContentInfoHolder instead of the platform type.
        return ContentInfoHolder(PlatformContentInfo((delegate as ContentInfo.Builder).build()))
    }

    override fun setLinkUri(linkUri: Uri?) {
        (delegate as ContentInfo.Builder).setLinkUri(linkUri)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRequestFailed(error: Any?) {
        val requestFailed = error as ClearCredentialException
        val continuation = delegate as CancellableContinuation<Unit>
        if (continuation.isActive) {
            continuation.resumeWith(Result.failure(requestFailed))
        }
    }

    /**
     * Only kind 17 reacts. If a.a.p() returns true, the menu is reported closed for the support
     * action bar feature. Otherwise onPreparePanel runs first, and onMenuOpened follows only when
     * it returns true, so a window callback that declines preparation never gets an open
     * notification.
     */
    override fun onMenuChanged(menu: MenuBuilder) {
        when (kind) {
            17 -> {
                val actionBar = delegate as M_2
                val windowCallback = actionBar.b
                if (actionBar.a.a.p()) {
                    windowCallback.onPanelClosed(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
                } else if (windowCallback.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
                    windowCallback.onMenuOpened(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Reports any failed image request to the PhotoFetchListener delegate as PHOTO_FETCH_FAILED,
     * whatever the cause held in result.
     */
    override fun onPhotoRequestFailed(request: ImageRequest, result: ErrorResult) {
        val trace: Throwable = result.throwable
        (delegate as PhotoFetchListener).photoFetchFailed(PhotoFetchError.PHOTO_FETCH_FAILED)
    }

    /**
     * The loaded drawable must be a non-null BitmapDrawable. Null or any other drawable type, such
     * as a vector or animated drawable, throws instead of reaching the listener. Its bitmap is
     * passed on with the flag false.
     */
    override fun onPhotoLoaded(drawable: Drawable?) {
        val listener = delegate as PhotoFetchListener
        listener.photoFetchComplete((drawable as BitmapDrawable).bitmap, false)
    }

    /**
     * The provider factory returns an untyped object. BoundaryProxy.wrap presents it through the
     * typed StaticsBoundaryInterface, so callers can use its methods directly.
     */
    override fun getStatics(): StaticsBoundaryInterface {
        val raw = (delegate as WebViewProviderFactoryBoundaryInterface).getStatics()
        return BoundaryProxy.wrap(StaticsBoundaryInterface::class.java, raw) as StaticsBoundaryInterface
    }

    /**
     * Uses the same wrapping as getStatics, here for the converter interface.
     */
    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        val raw = (delegate as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()
        return BoundaryProxy.wrap(WebkitToCompatConverterBoundaryInterface::class.java, raw) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * Rebuilds the sheet's edge-to-edge callback for each new insets value. The previous callback
     * is removed from behavior.W first; otherwise every insets pass would leave an outdated
     * callback registered beside the new one.
     */
    override fun onApplyWindowInsets(view: View?, insets: WindowInsetsCompat): WindowInsetsCompat {
        val dialog = delegate as SheetDialog
        val previous = dialog.edgeToEdgeCallback
        if (previous != null) {
            dialog.behavior.W.remove(previous)
        }
        // The new callback is stored on the dialog before it is registered, so the next insets
        // pass finds it as the one to remove.
        val callback = EdgeToEdgeCallback(dialog.sheet, insets)
        dialog.edgeToEdgeCallback = callback
        callback.setWindow(dialog.window)
        val behavior = dialog.behavior
        val current = dialog.edgeToEdgeCallback
        val callbacks = behavior.W
        // The contains check keeps the callback from being added twice when it is already present.
        if (!callbacks.contains(current)) {
            callbacks.add(current)
        }
        // The insets are returned unchanged, so views further down still receive them.
        return insets
    }

    override fun onLoadStarted(drawable: Drawable?) {
        // no-op
    }

    /**
     * Updates the same builder that build reads; it must be called before build to take effect.
     */
    override fun setFlags(flags: Int) {
        (delegate as ContentInfo.Builder).setFlags(flags)
    }

    /**
     * No kind handles an item (the toolbar's listeners are not reachable from an ActionMenuView).
     */
    override fun onToolbarItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        when (kind) {
            17 -> return false

            else -> {
                return false
            }
        }
    }

    override fun onErrorDrawable(drawable: Drawable?) {
        // no-op
    }

    /**
     * Returns the provider's supported feature names unchanged; the delegate must be a
     * WebViewProviderFactoryBoundaryInterface.
     */
    override fun getFeatures(): Array<String> {
        return (delegate as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    /**
     * A null from the ManagerProvider delegate throws NullPointerException with the given message
     * instead of being returned. A non-null value must be an f_2, or the cast throws first.
     */
    override fun getProvidedManager(): Any {
        val manager = (delegate as ManagerProvider).getProvidedManager() as com.google.android.play.core.appupdate.f_2?
        return Objects.requireNonNull<Any>(manager, "Cannot return null from a non-@Nullable @Provides method")
    }

    /**
     * Returns null for any width. The method is open, so a subclass can supply an icon.
     */
    open fun getPrimaryIcon(maxwidth: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResult(resultData: Any?) {
        val result = resultData as Void?
        val continuation = delegate as CancellableContinuation<Unit>
        if (continuation.isActive) {
            continuation.resumeWith(Result.success(Unit))
        }
    }

    /**
     * Returns null for any size and, like getPrimaryIcon, can be overridden.
     */
    open fun getDefaultIcon(scaledSize: Int): AccessibilityNodeInfoCompat? {
        return null
    }

    /**
     * Hands out job scheduler ids from a counter stored under next_job_scheduler_id. Locking on
     * the class object serializes callers across every instance in the process. The transaction
     * makes the read and the increment one unit in the database.
     */
    open fun allocateJobSchedulerId(maxId: Int): Int {
        var id = 0
        synchronized(MultiTypeHandler::class.java) {
            val database = delegate as WorkDatabase
            database.beginTransaction()
            var value = 0
            try {
                val longValue = database.preferenceDao().getLongValue("next_job_scheduler_id")
                // A missing preference counts as 0. toInt keeps only the low 32 bits of the stored
                // long.
                value = longValue?.toInt() ?: 0
                // The stored successor wraps from Int.MAX_VALUE to 0, so the counter never
                // overflows into negatives. For example, a stored 5 is returned and 6 is stored in
                // its place.
                val next = if (value == Int.MAX_VALUE) 0 else value + 1
                database.preferenceDao().insertPreference(Preference("next_job_scheduler_id", next.toLong()))
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            // A value outside 0..maxId is not handed out. Instead, the counter is set to 1 in a
            // separate write outside the transaction and 0 is returned. With maxId 10 and a stored
            // 11, this call returns 0 and the next call returns 1.
            if (value >= 0 && value <= maxId) {
                id = value
            } else {
                (delegate as WorkDatabase).preferenceDao().insertPreference(Preference("next_job_scheduler_id", 1L))
            }
        }
        // id remains 0 unless the range check above passed.
        return id
    }

    // Handles an incoming WMS message according to its mtype.
    open fun handleMessage(message: Hashtable<String, Any?>) {
        // The delegate must be a WmsSession. Any exception escaping a branch lands in the outer
        // catch and ends handling of this message. The trailing callback step at the end is then
        // skipped as well. A missing "mtype" fails the !! and a non-numeric one fails toInt, so
        // both end here before any branch runs.
        val task = delegate as WmsSession
        try {
            // Accepts an Integer or a numeric String, since both print as digits. mtype is a var
            // because the chat branches can replace it with an mtype nested in the payload, which
            // changes which listener path runs later.
            var mtype = message["mtype"]!!.toString().toInt()
            System.currentTimeMillis()
            try {
                // If a callback is registered and its F() returns true, the connection is reset
                // and then restarted before the message is routed. An exception here is caught
                // locally, and routing still continues.
                if (WmsSession.getCallback(task) != null && WmsSession.getCallback(task).F()) {
                    task.resetConnection()
                    task.restartConnection()
                }
            } catch (ex: Exception) {
                Log.getStackTraceString(ex)
            }
            if (task.connectTime.toLong() != 0L && WmsSession.getCallback(task) != null) {
                WmsSession.getCallback(task).javaClass
            }
            // For code 0, a nonzero connectTime is cleared through resetConnectTime. Then, only
            // when a callback is registered, the nested msg table is read. That table must be
            // present, or the cast throws and the outer catch ends handling.
            if (mtype == 0) {
                if (task.connectTime.toLong() != 0L) {
                    if (WmsSession.getCallback(task) != null) {
                        val callback = WmsSession.getCallback(task)
                        System.currentTimeMillis()
                        task.connectTime.javaClass
                        callback.javaClass
                    }
                    WmsSession.resetConnectTime(task)
                }
                val bmsgInfo = Hashtable<String, Any?>()
                if (WmsSession.getCallback(task) != null) {
                    val msg = message["msg"] as Hashtable<*, *>
                    val uname = msg["uname"] as String?
                    val orgId = msg["orgid"] as String?
                    val rsid = msg["rsid"] as String?
                    val dep = msg["deprecated"] as String?
                    if (dep != null) {
                        bmsgInfo["deprecated"] = dep
                    }
                    val nname = msg["nname"] as String?
                    if (nname != null) {
                        bmsgInfo["nname"] = nname
                    }
                    // xa and sid are written even when absent, so a code 0 message without them
                    // leaves the session's values null.
                    WmsSession.setXa(task, msg["xa"] as String?)
                    val emailid = msg["emailid"] as String?
                    if (emailid != null) {
                        bmsgInfo["emailid"] = emailid
                    }
                    WmsSession.setSid(task, msg["sid"] as String?)
                    val t = msg["t"] as String?
                    if (t != null) {
                        bmsgInfo["t"] = t
                    }
                    val ttl = msg["ttl"] as String?
                    if (ttl != null) {
                        bmsgInfo["ttl"] = ttl
                    }
                    // uname goes to the callback's K last, after sid and xa are stored, and may be
                    // null.
                    WmsSession.getCallback(task).K(uname)
                }
            } else if (mtype != -3 && mtype != -4) {
                // Code -17 is parsed only when a callback is registered and msg is present;
                // otherwise it is dropped.
                if (mtype == -17) {
                    if (WmsSession.getCallback(task) != null) {
                        val msg = message["msg"] as Hashtable<*, *>?
                        if (msg != null) {
                            MessageParser.parse(msg)
                            WmsSession.getCallback(task).javaClass
                        }
                    }
                } else if (mtype == -11) {
                    // Code -11 only flags a pending reconnect; nothing is reconnected in this
                    // call.
                    task.reconnectPending = true
                } else if (mtype != MessageType.codeOf(4)) {
                    if (mtype == MessageType.codeOf(5)) {
                        // chatData is one table for the whole message. Top-level fields go in
                        // first and each msglist item then overwrites them, so a key set by an
                        // earlier item stays for later items that lack it.
                        val chatData = Hashtable<String, Any?>()
                        val msg = message["msg"] as Hashtable<*, *>
                        val channelType = msg["ctype"] as String?
                        if (msg.containsKey("nc")) {
                            java.lang.Boolean.parseBoolean(msg["nc"] as String?)
                        }
                        if (msg.containsKey("chid")) {
                            val chatId = msg["chid"] as String?
                        }
                        if (msg.containsKey("ismoderated")) {
                            chatData["ismoderated"] = msg["ismoderated"]
                        }
                        if (msg.containsKey("sender")) {
                            val sender = msg["sender"] as String?
                        }
                        if (msg.containsKey("dname")) {
                            val displayName = msg["dname"] as String?
                        }
                        // customGroup, hValue and htValue start from the top-level msg and are
                        // replaced by any item that carries them. The latest value therefore
                        // carries forward to later items.
                        var customGroup = if (msg.containsKey("customgroup")) msg["customgroup"] as String? else null
                        if (msg.containsKey("m")) {
                            val mValue = msg["m"] as String?
                        }
                        var hValue = if (msg.containsKey("h")) msg["h"] as String? else null
                        var htValue = if (msg.containsKey("ht")) msg["ht"] as String? else null
                        if (msg.containsKey("history")) {
                            val history = msg["history"] as String?
                        }
                        if (msg.containsKey("time")) {
                            msg["time"].toString()
                        }
                        if (msg.containsKey("mod")) {
                            val mod = msg["mod"] as String?
                        }
                        if (msg.containsKey("mtype")) {
                            // A nested mtype replaces the routing code. If it is then neither
                            // codeOf(5) nor codeOf(11), the listener step below matches no branch.
                            // A non-String value throws ClassCastException and ends handling.
                            mtype = (msg["mtype"] as String).toInt()
                        }
                        if (msg.containsKey("reply_to")) {
                            chatData["reply_to"] = msg["reply_to"]
                        }
                        if (msg.containsKey("lmsgaddinfo")) {
                            chatData["lmsgaddinfo"] = msg["lmsgaddinfo"]
                        }
                        if (msg.containsKey("lmsgtime")) {
                            chatData["lmsgtime"] = msg["lmsgtime"]
                        }
                        if (msg.containsKey("lmsguid")) {
                            chatData["lmsguid"] = msg["lmsguid"]
                        }
                        if (hValue != null) {
                            chatData["h"] = hValue
                        }
                        if (htValue != null) {
                            chatData["ht"] = htValue
                        }
                        try {
                            // includesenderinunread must be a Boolean. A String such as "true"
                            // throws ClassCastException, which is caught here, leaving unread
                            // unset rather than ending handling.
                            if (msg.containsKey("includesenderinunread") && msg["includesenderinunread"] as Boolean) {
                                chatData["unread"] = true
                            }
                        } catch (ex: Exception) {
                            Log.getStackTraceString(ex)
                        }
                        if (msg.containsKey("title")) {
                            chatData["title"] = msg["title"] as String?
                        }
                        if (msg.containsKey("addinfo")) {
                            val addInfo = msg["addinfo"] as String?
                        }
                        // ctype is required here; a missing one throws NullPointerException, which
                        // ends handling. Channel type 11 adds the thread fields, and title is also
                        // copied as threadtitle.
                        if (channelType!! == "11") {
                            // The thread fields share one try, so an error stops only the fields
                            // after it. pcount comes last, so a non-numeric pcount such as abc
                            // drops just pcount.
                            try {
                                if (msg.containsKey("threadchatid")) {
                                    val threadChatId = msg["threadchatid"] as String?
                                }
                                if (msg.containsKey("channelData")) {
                                    chatData["channelData"] = msg["channelData"]
                                }
                                if (msg.containsKey("isfirstthreadmessage")) {
                                    chatData["isfirstthreadmessage"] = msg["isfirstthreadmessage"]
                                }
                                if (msg.containsKey("post_in_parent")) {
                                    chatData["post_in_parent"] = msg["post_in_parent"]
                                }
                                if (msg.containsKey("parentchatid")) {
                                    chatData["parentchatid"] = msg["parentchatid"] as String?
                                }
                                if (msg.containsKey("parentmsguid")) {
                                    chatData["parentmsguid"] = msg["parentmsguid"] as String?
                                }
                                if (msg.containsKey("parentmessagesenderid")) {
                                    chatData["parentmessagesenderid"] = msg["parentmessagesenderid"] as String?
                                }
                                if (msg.containsKey("title")) {
                                    chatData["threadtitle"] = msg["title"] as String?
                                }
                                if (msg.containsKey("pcount")) {
                                    chatData["pcount"] = (msg["pcount"] as String).toInt()
                                }
                            } catch (ex: Exception) {
                                Log.getStackTraceString(ex)
                            }
                        }
                        if (msg.containsKey("temp_info")) {
                            chatData["temp_info"] = msg["temp_info"]
                        }
                        if (msg.containsKey("schMsgInfo")) {
                            chatData["schMsgInfo"] = msg["schMsgInfo"]
                        }
                        try {
                            // The three language fields are grouped under translations only when
                            // at least one is present, so chatData never holds an empty
                            // translations table.
                            val translations = Hashtable<String, Any?>()
                            if (msg.containsKey("language_detection_version")) {
                                translations["language_detection_version"] = msg["language_detection_version"]
                            }
                            if (msg.containsKey("detected_language")) {
                                translations["detected_language"] = msg["detected_language"]
                            }
                            if (msg.containsKey("translation")) {
                                translations["translation"] = msg["translation"]
                            }
                            if (!translations.isEmpty()) {
                                chatData["translations"] = translations
                            }
                        } catch (ex: Exception) {
                            Log.getStackTraceString(ex)
                        }
                        // Without msglist, the top-level msg is processed as the only item. Its
                        // fields are then read twice, once above and once in the loop, with the
                        // same result.
                        val messages: ArrayList<*> = if (msg.containsKey("msglist")) {
                            msg["msglist"] as ArrayList<*>
                        } else {
                            ArrayList<Any?>().apply { add(msg) }
                        }
                        for (entry in messages) {
                            // Each entry must be a Hashtable. Any other entry throws
                            // ClassCastException, which in this branch reaches the outer catch and
                            // stops the remaining items.
                            val item = entry as Hashtable<*, *>
                            if (item.containsKey("chid")) {
                                val chatId = item["chid"] as String?
                            }
                            if (item.containsKey("ismoderated")) {
                                chatData["ismoderated"] = item["ismoderated"]
                            }
                            if (item.containsKey("sender")) {
                                val sender = item["sender"] as String?
                            }
                            if (item.containsKey("dname")) {
                                val displayName = item["dname"] as String?
                            }
                            if (item.containsKey("customgroup")) {
                                customGroup = item["customgroup"] as String?
                            }
                            if (item.containsKey("title")) {
                                chatData["title"] = item["title"] as String?
                            }
                            item["msg"]
                            item["meta"]
                            try {
                                if (item.containsKey("includesenderinunread") && item["includesenderinunread"] as Boolean) {
                                    chatData["unread"] = true
                                }
                            } catch (ex: Exception) {
                                Log.getStackTraceString(ex)
                            }
                            val messageId = item["msgid"] as String?
                            val messageUid = item["msguid"] as String?
                            val revision = try {
                                if (item.containsKey("version")) {
                                    item["version"] as Int
                                } else if (item.containsKey("revision")) {
                                    item["revision"] as Int
                                } else {
                                    -1
                                }
                            } catch (ex: Exception) {
                                Log.getStackTraceString(ex)
                                -1
                            }
                            // Per-item thread fields overwrite the top-level ones under the same
                            // keys, using the ctype read from the top-level msg.
                            if (channelType == "11") {
                                try {
                                    if (item.containsKey("threadchatid")) {
                                        val threadChatId = item["threadchatid"] as String?
                                    }
                                    if (item.containsKey("channelData")) {
                                        chatData["channelData"] = item["channelData"]
                                    }
                                    if (item.containsKey("isfirstthreadmessage")) {
                                        chatData["isfirstthreadmessage"] = item["isfirstthreadmessage"]
                                    }
                                    if (item.containsKey("post_in_parent")) {
                                        chatData["post_in_parent"] = item["post_in_parent"]
                                    }
                                    if (item.containsKey("parentchatid")) {
                                        chatData["parentchatid"] = item["parentchatid"] as String?
                                    }
                                    if (item.containsKey("parentmsguid")) {
                                        chatData["parentmsguid"] = item["parentmsguid"] as String?
                                    }
                                    if (item.containsKey("parentmessagesenderid")) {
                                        chatData["parentmessagesenderid"] = item["parentmessagesenderid"] as String?
                                    }
                                    if (item.containsKey("title")) {
                                        chatData["threadtitle"] = item["title"] as String?
                                    }
                                    if (item.containsKey("pcount")) {
                                        chatData["pcount"] = (item["pcount"] as String).toInt()
                                    }
                                } catch (ex: Exception) {
                                    Log.getStackTraceString(ex)
                                }
                            }
                            if (item.containsKey("m")) {
                                val mValue = item["m"] as String?
                            }
                            if (item.containsKey("h")) {
                                hValue = item["h"] as String?
                            }
                            if (item.containsKey("ht")) {
                                htValue = item["ht"] as String?
                            }
                            if (item.containsKey("history")) {
                                val history = item["history"] as String?
                            }
                            if (item.containsKey("time")) {
                                item["time"].toString()
                            }
                            if (item.containsKey("mod")) {
                                val mod = item["mod"] as String?
                            }
                            // A per-item mtype changes the code used in this item's listener step
                            // and in the steps of every later item.
                            if (item.containsKey("mtype")) {
                                mtype = (item["mtype"] as String).toInt()
                            }
                            if (revision != -1) {
                                chatData["revision"] = revision
                            }
                            if (customGroup != null) {
                                chatData["customgroup"] = customGroup
                            }
                            if (item.containsKey("reply_to")) {
                                chatData["reply_to"] = item["reply_to"]
                            }
                            if (item.containsKey("lmsgaddinfo")) {
                                chatData["lmsgaddinfo"] = item["lmsgaddinfo"]
                            }
                            if (item.containsKey("lmsgtime")) {
                                chatData["lmsgtime"] = item["lmsgtime"]
                            }
                            if (item.containsKey("lmsguid")) {
                                chatData["lmsguid"] = item["lmsguid"]
                            }
                            if (item.containsKey("temp_info")) {
                                chatData["temp_info"] = item["temp_info"]
                            }
                            if (item.containsKey("schMsgInfo")) {
                                chatData["schMsgInfo"] = item["schMsgInfo"]
                            }
                            try {
                                val translations = Hashtable<String, Any?>()
                                if (item.containsKey("language_detection_version")) {
                                    translations["language_detection_version"] = item["language_detection_version"]
                                }
                                if (item.containsKey("detected_language")) {
                                    translations["detected_language"] = item["detected_language"]
                                }
                                if (item.containsKey("translation")) {
                                    translations["translation"] = item["translation"]
                                }
                                if (!translations.isEmpty()) {
                                    chatData["translations"] = translations
                                }
                            } catch (ex: Exception) {
                                Log.getStackTraceString(ex)
                            }
                            if (item.containsKey("addinfo")) {
                                val addInfo = item["addinfo"] as String?
                            }
                            if (hValue != null) {
                                chatData["h"] = hValue
                            }
                            if (htValue != null) {
                                chatData["ht"] = htValue
                            }
                            // Listeners are looked up per item by the numeric channel type. A
                            // non-numeric ctype throws NumberFormatException and ends handling. If
                            // no listener list exists for that type, the listener step is skipped.
                            val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                            if (listeners != null) {
                                if (mtype == MessageType.codeOf(5)) {
                                    for (listener in listeners) {
                                        (listener as ChatListener).javaClass
                                    }
                                } else if (mtype == MessageType.codeOf(11)) {
                                    for (listener in listeners) {
                                        (listener as ChatListener).javaClass
                                    }
                                }
                            }
                        }
                    } else if (mtype == MessageType.codeOf(11)) {
                        // Unlike the codeOf(5) branch, this whole branch sits in one try. A
                        // malformed payload is caught here, and the trailing callback step still
                        // runs.
                        try {
                            val chatData = Hashtable<String, Any?>()
                            val msg = message["msg"] as Hashtable<*, *>
                            val channelType = msg["ctype"] as String?
                            if (msg.containsKey("nc")) {
                                java.lang.Boolean.parseBoolean(msg["nc"] as String?)
                            }
                            if (msg.containsKey("chid")) {
                                val chatId = msg["chid"] as String?
                            }
                            if (msg.containsKey("ismoderated")) {
                                chatData["ismoderated"] = msg["ismoderated"]
                            }
                            if (msg.containsKey("sender")) {
                                val sender = msg["sender"] as String?
                            }
                            if (msg.containsKey("dname")) {
                                val displayName = msg["dname"] as String?
                            }
                            var customGroup = if (msg.containsKey("customgroup")) msg["customgroup"] as String? else null
                            if (msg.containsKey("m")) {
                                val mValue = msg["m"] as String?
                            }
                            var hValue = if (msg.containsKey("h")) msg["h"] as String? else null
                            var htValue = if (msg.containsKey("ht")) msg["ht"] as String? else null
                            if (msg.containsKey("history")) {
                                val history = msg["history"] as String?
                            }
                            if (msg.containsKey("time")) {
                                msg["time"].toString()
                            }
                            // In this branch, only the top-level msg can replace mtype; items do
                            // not. Every item therefore uses the same code in the listener step.
                            if (msg.containsKey("mtype")) {
                                mtype = (msg["mtype"] as String).toInt()
                            }
                            if (msg.containsKey("mod")) {
                                val mod = msg["mod"] as String?
                            }
                            if (msg.containsKey("reply_to")) {
                                chatData["reply_to"] = msg["reply_to"]
                            }
                            if (msg.containsKey("lmsgaddinfo")) {
                                chatData["lmsgaddinfo"] = msg["lmsgaddinfo"]
                            }
                            if (msg.containsKey("lmsgtime")) {
                                chatData["lmsgtime"] = msg["lmsgtime"]
                            }
                            if (msg.containsKey("lmsguid")) {
                                chatData["lmsguid"] = msg["lmsguid"]
                            }
                            if (hValue != null) {
                                chatData["h"] = hValue
                            }
                            if (htValue != null) {
                                chatData["ht"] = htValue
                            }
                            try {
                                if (msg.containsKey("includesenderinunread") && msg["includesenderinunread"] as Boolean) {
                                    chatData["unread"] = true
                                }
                            } catch (ex: Exception) {
                                Log.getStackTraceString(ex)
                            }
                            if (msg.containsKey("title")) {
                                chatData["title"] = msg["title"] as String?
                            }
                            if (msg.containsKey("addinfo")) {
                                val addInfo = msg["addinfo"] as String?
                            }
                            if (channelType!! == "11") {
                                try {
                                    if (msg.containsKey("threadchatid")) {
                                        val threadChatId = msg["threadchatid"] as String?
                                    }
                                    if (msg.containsKey("channelData")) {
                                        chatData["channelData"] = msg["channelData"]
                                    }
                                    if (msg.containsKey("isfirstthreadmessage")) {
                                        chatData["isfirstthreadmessage"] = msg["isfirstthreadmessage"]
                                    }
                                    if (msg.containsKey("post_in_parent")) {
                                        chatData["post_in_parent"] = msg["post_in_parent"]
                                    }
                                    if (msg.containsKey("parentchatid")) {
                                        chatData["parentchatid"] = msg["parentchatid"] as String?
                                    }
                                    if (msg.containsKey("parentmsguid")) {
                                        chatData["parentmsguid"] = msg["parentmsguid"] as String?
                                    }
                                    if (msg.containsKey("parentmessagesenderid")) {
                                        chatData["parentmessagesenderid"] = msg["parentmessagesenderid"] as String?
                                    }
                                    if (msg.containsKey("title")) {
                                        chatData["threadtitle"] = msg["title"] as String?
                                    }
                                    if (msg.containsKey("pcount")) {
                                        chatData["pcount"] = (msg["pcount"] as String).toInt()
                                    }
                                } catch (ex: Exception) {
                                    Log.getStackTraceString(ex)
                                }
                            }
                            if (msg.containsKey("temp_info")) {
                                chatData["temp_info"] = msg["temp_info"]
                            }
                            if (msg.containsKey("schMsgInfo")) {
                                chatData["schMsgInfo"] = msg["schMsgInfo"]
                            }
                            try {
                                val translations = Hashtable<String, Any?>()
                                if (msg.containsKey("language_detection_version")) {
                                    translations["language_detection_version"] = msg["language_detection_version"]
                                }
                                if (msg.containsKey("detected_language")) {
                                    translations["detected_language"] = msg["detected_language"]
                                }
                                if (msg.containsKey("translation")) {
                                    translations["translation"] = msg["translation"]
                                }
                                if (!translations.isEmpty()) {
                                    chatData["translations"] = translations
                                }
                            } catch (ex: Exception) {
                                Log.getStackTraceString(ex)
                            }
                            val messages: ArrayList<*> = if (msg.containsKey("msglist")) {
                                msg["msglist"] as ArrayList<*>
                            } else {
                                ArrayList<Any?>().apply { add(msg) }
                            }
                            for (entry in messages) {
                                val item = entry as Hashtable<*, *>
                                if (item.containsKey("chid")) {
                                    val chatId = item["chid"] as String?
                                }
                                if (item.containsKey("ismoderated")) {
                                    chatData["ismoderated"] = item["ismoderated"]
                                }
                                if (item.containsKey("sender")) {
                                    val sender = item["sender"] as String?
                                }
                                if (item.containsKey("dname")) {
                                    val displayName = item["dname"] as String?
                                }
                                if (item.containsKey("customgroup")) {
                                    customGroup = item["customgroup"] as String?
                                }
                                item["meta"]
                                try {
                                    if (item.containsKey("includesenderinunread") && item["includesenderinunread"] as Boolean) {
                                        chatData["unread"] = true
                                    }
                                } catch (ex: Exception) {
                                    Log.getStackTraceString(ex)
                                }
                                if (item.containsKey("m")) {
                                    val mValue = item["m"] as String?
                                }
                                if (item.containsKey("h")) {
                                    hValue = item["h"] as String?
                                }
                                if (item.containsKey("ht")) {
                                    htValue = item["ht"] as String?
                                }
                                if (item.containsKey("history")) {
                                    val history = item["history"] as String?
                                }
                                if (item.containsKey("time")) {
                                    item["time"].toString()
                                }
                                if (item.containsKey("mod")) {
                                    val mod = item["mod"] as String?
                                }
                                if (item.containsKey("title")) {
                                    chatData["title"] = item["title"] as String?
                                }
                                val messageId = item["msgid"] as String?
                                val messageUid = item["msguid"] as String?
                                if (item.containsKey("reply_to")) {
                                    chatData["reply_to"] = item["reply_to"]
                                }
                                if (item.containsKey("lmsgaddinfo")) {
                                    chatData["lmsgaddinfo"] = item["lmsgaddinfo"]
                                }
                                if (item.containsKey("lmsgtime")) {
                                    chatData["lmsgtime"] = item["lmsgtime"]
                                }
                                if (item.containsKey("lmsguid")) {
                                    chatData["lmsguid"] = item["lmsguid"]
                                }
                                if (item.containsKey("temp_info")) {
                                    chatData["temp_info"] = item["temp_info"]
                                }
                                if (item.containsKey("schMsgInfo")) {
                                    chatData["schMsgInfo"] = item["schMsgInfo"]
                                }
                                try {
                                    val translations = Hashtable<String, Any?>()
                                    if (item.containsKey("language_detection_version")) {
                                        translations["language_detection_version"] = item["language_detection_version"]
                                    }
                                    if (item.containsKey("detected_language")) {
                                        translations["detected_language"] = item["detected_language"]
                                    }
                                    if (item.containsKey("translation")) {
                                        translations["translation"] = item["translation"]
                                    }
                                    if (!translations.isEmpty()) {
                                        chatData["translations"] = translations
                                    }
                                } catch (ex: Exception) {
                                    Log.getStackTraceString(ex)
                                }
                                if (item.containsKey("addinfo")) {
                                    val addInfo = item["addinfo"] as String?
                                }
                                // The per-item thread fields here leave out isfirstthreadmessage
                                // and post_in_parent, so the values copied from the top-level msg
                                // stay in chatData.
                                if (channelType == "11") {
                                    try {
                                        if (item.containsKey("threadchatid")) {
                                            val threadChatId = item["threadchatid"] as String?
                                        }
                                        if (item.containsKey("channelData")) {
                                            chatData["channelData"] = item["channelData"]
                                        }
                                        if (item.containsKey("parentchatid")) {
                                            chatData["parentchatid"] = item["parentchatid"] as String?
                                        }
                                        if (item.containsKey("parentmsguid")) {
                                            chatData["parentmsguid"] = item["parentmsguid"] as String?
                                        }
                                        if (item.containsKey("parentmessagesenderid")) {
                                            chatData["parentmessagesenderid"] = item["parentmessagesenderid"] as String?
                                        }
                                        if (item.containsKey("title")) {
                                            chatData["threadtitle"] = item["title"] as String?
                                        }
                                        if (item.containsKey("pcount")) {
                                            chatData["pcount"] = (item["pcount"] as String).toInt()
                                        }
                                    } catch (ex: Exception) {
                                        Log.getStackTraceString(ex)
                                    }
                                }
                                if (hValue != null) {
                                    chatData["h"] = hValue
                                }
                                if (htValue != null) {
                                    chatData["ht"] = htValue
                                }
                                try {
                                    if (item.containsKey("includesenderinunread") && item["includesenderinunread"] as Boolean) {
                                        chatData["unread"] = true
                                    }
                                } catch (ex: Exception) {
                                    Log.getStackTraceString(ex)
                                }
                                // Here revision is computed after the thread fields. An absent or
                                // unreadable value gives -1 and leaves an earlier item's revision
                                // in place.
                                val revision = try {
                                    if (item.containsKey("version")) {
                                        item["version"] as Int
                                    } else if (item.containsKey("revision")) {
                                        item["revision"] as Int
                                    } else {
                                        -1
                                    }
                                } catch (ex: Exception) {
                                    Log.getStackTraceString(ex)
                                    -1
                                }
                                if (revision != -1) {
                                    chatData["revision"] = revision
                                }
                                if (customGroup != null) {
                                    chatData["customgroup"] = customGroup
                                }
                                item["msg"]
                                val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                                if (listeners != null) {
                                    if (mtype == MessageType.codeOf(5)) {
                                        for (listener in listeners) {
                                            (listener as ChatListener).javaClass
                                        }
                                    } else if (mtype == MessageType.codeOf(11)) {
                                        for (listener in listeners) {
                                            (listener as ChatListener).javaClass
                                        }
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                            Log.getStackTraceString(ex)
                        }
                    } else if (mtype == MessageType.codeOf(6)) {
                        // Code codeOf(6) needs msg and a numeric ctype to find the listeners; a
                        // missing ctype throws at the !! below.
                        val msg = message["msg"] as Hashtable<*, *>
                        val chatId = msg["chid"] as String?
                        val uname = msg["uname"] as String?
                        val displayName = msg["dname"] as String?
                        val statusCode = msg["scode"] as String?
                        val statusMessage = msg["smsg"] as String?
                        val status = msg["status"] as String?
                        val channelType = msg["ctype"] as String?
                        val listeners = WmsSession.getChatListeners(task)[channelType!!.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (entry in listeners) {
                                val listener = entry as ChatListener
                                // status is dereferenced only here, so a missing status throws
                                // only when the channel has at least one listener. Values other
                                // than 1 and 0 are passed over.
                                if (status!! == "1") {
                                    listener.javaClass
                                    continue
                                }
                                if (status == "0") {
                                    listener.javaClass
                                }
                            }
                        }
                    } else if (mtype == MessageType.codeOf(7)) {
                        // For codeOf(7), opruser is optional and read only when it is a table.
                        // ctype is required, and threadchatid is considered only for channel type
                        // 11.
                        val msg = message["msg"] as Hashtable<*, *>
                        val chatId = msg["chid"] as String?
                        val time = msg["time"] as String?
                        val pcount = msg["pcount"] as String?
                        val operator = msg["opruser"]
                        if (operator is Hashtable<*, *>) {
                            if (operator.containsKey("uname")) {
                                val uname = operator["uname"] as String?
                            }
                            if (operator.containsKey("zuid")) {
                                val zuid = operator["zuid"] as String?
                            }
                            if (operator.containsKey("nname")) {
                                val nname = operator["nname"] as String?
                            }
                        }
                        val users = msg["users"] as ArrayList<*>?
                        val channelType = msg["ctype"] as String?
                        if (channelType!! == "11" && msg.containsKey("threadchatid")) {
                            val threadChatId = msg["threadchatid"] as String?
                        }
                        val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(8)) {
                        // Reads msg the same way as the codeOf(7) branch.
                        val msg = message["msg"] as Hashtable<*, *>
                        val chatId = msg["chid"] as String?
                        val time = msg["time"] as String?
                        val pcount = msg["pcount"] as String?
                        val operator = msg["opruser"]
                        if (operator is Hashtable<*, *>) {
                            if (operator.containsKey("uname")) {
                                val uname = operator["uname"] as String?
                            }
                            if (operator.containsKey("zuid")) {
                                val zuid = operator["zuid"] as String?
                            }
                            if (operator.containsKey("nname")) {
                                val nname = operator["nname"] as String?
                            }
                        }
                        val users = msg["users"] as ArrayList<*>?
                        val channelType = msg["ctype"] as String?
                        if (channelType!! == "11" && msg.containsKey("threadchatid")) {
                            val threadChatId = msg["threadchatid"] as String?
                        }
                        val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(12)) {
                        // For codeOf(12), chid, zuid and nname are read from msg, and the required
                        // numeric ctype selects the listeners.
                        val msg = message["msg"] as Hashtable<*, *>
                        val chatId = msg["chid"] as String?
                        val zuid = msg["zuid"] as String?
                        val nname = msg["nname"] as String?
                        val channelType = msg["ctype"] as String?
                        val listeners = WmsSession.getChatListeners(task)[channelType!!.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(13)) {
                        // Has the same shape as the codeOf(12) branch.
                        val msg = message["msg"] as Hashtable<*, *>
                        val chatId = msg["chid"] as String?
                        val zuid = msg["zuid"] as String?
                        val nname = msg["nname"] as String?
                        val channelType = msg["ctype"] as String?
                        val listeners = WmsSession.getChatListeners(task)[channelType!!.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(9)) {
                        // codeOf(9) needs msg with a nested msg table. Both casts are non-null, so
                        // if either table is missing, handling ends.
                        val msg = message["msg"] as Hashtable<*, *>
                        val chatId = msg["chid"] as String?
                        val body = msg["msg"] as Hashtable<*, *>
                        val mode = body["mode"] as String?
                        val title = body["title"] as String?
                        val access = body["access"] as String?
                        val operator = body["opruser"] as Hashtable<*, *>?
                        val operationContext = body["oprcontext"] as Hashtable<*, *>?
                        val lastMessageTime = msg["lmsgtime"]
                        // chatInfo collects only the optional fields that are present: oprcontext,
                        // lmsgtime, lmsguid and pcount.
                        val chatInfo = Hashtable<String, Any?>()
                        if (operationContext != null) {
                            chatInfo["oprcontext"] = operationContext
                        }
                        if (lastMessageTime != null) {
                            chatInfo["lmsgtime"] = lastMessageTime
                        }
                        val lastMessageUid = msg["lmsguid"]
                        if (lastMessageUid != null) {
                            chatInfo["lmsguid"] = lastMessageUid
                        }
                        // pcount is kept only when something other than spaces or control
                        // characters remains after trimming, so a value made only of spaces is
                        // dropped.
                        val pcount = msg["pcount"] as String?
                        if (pcount != null && pcount.trim { it <= ' ' }.length > 0) {
                            chatInfo["pcount"] = pcount
                        }
                        // opruser is required: the !! throws before the listener step when it is
                        // absent.
                        val operatorId = operator!!["zuid"] as String?
                        val operatorName = operator["nname"] as String?
                        val channelType = msg["ctype"] as String?
                        if (channelType!! == "11" && msg.containsKey("threadchatid")) {
                            val threadChatId = msg["threadchatid"] as String?
                        }
                        val messageUid = msg["msguid"] as String?
                        val addInfo = msg["addinfo"] as String?
                        val time = msg["time"] as String?
                        val users = body["userslist"]
                        val customGroup = msg["customgroup"] as String?
                        if ((users !is Hashtable<*, *> || users.isEmpty()) && body.containsKey("msg")) {
                            body["msg"]
                        }
                        val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(19)) {
                        // oc is split on colons into at most four parts, the last keeping any
                        // extra colons. For example, x:3:y:z:w gives x, 3, y and z:w, and 3
                        // selects the listeners. Fewer than three parts throw
                        // IndexOutOfBoundsException and end handling.
                        val segments = ((message["msg"] as Hashtable<*, *>)["oc"] as String).split(":", limit = 4)
                        val firstPart = segments[0]
                        val channelType = segments[1]
                        val thirdPart = segments[2]
                        val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(20)) {
                        // Parses oc the same way as the codeOf(19) branch.
                        val segments = ((message["msg"] as Hashtable<*, *>)["oc"] as String).split(":", limit = 4)
                        val firstPart = segments[0]
                        val channelType = segments[1]
                        val thirdPart = segments[2]
                        val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(21)) {
                        // Parses oc the same way as the codeOf(19) branch.
                        val segments = ((message["msg"] as Hashtable<*, *>)["oc"] as String).split(":", limit = 4)
                        val firstPart = segments[0]
                        val channelType = segments[1]
                        val thirdPart = segments[2]
                        val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(10)) {
                        // Parses oc the same way, and also reads a title from a nested msg table,
                        // which must be present.
                        val msg = message["msg"] as Hashtable<*, *>
                        val segments = (msg["oc"] as String).split(":", limit = 4)
                        val firstPart = segments[0]
                        val channelType = segments[1]
                        val thirdPart = segments[2]
                        val title = (msg["msg"] as Hashtable<*, *>)["title"] as String?
                        val time = msg["time"] as String?
                        val listeners = WmsSession.getChatListeners(task)[channelType.toInt()] as ArrayList<*>?
                        if (listeners != null) {
                            for (listener in listeners) {
                                (listener as ChatListener).javaClass
                            }
                        }
                    } else if (mtype == MessageType.codeOf(18)) {
                        val msg = message["msg"] as Hashtable<*, *>
                        val status = msg["status"] as String?
                        val zuid = msg["zuid"] as String?
                        val uname = msg["uname"] as String?
                        val email = msg["email"] as String?
                        val displayName = msg["dname"] as String?
                        val statusType = msg["st"] as String?
                        val statusCode = msg["scode"] as String?
                        val statusMessage = msg["smsg"] as String?
                    } else if (mtype == MessageType.codeOf(14)) {
                        val msg = message["msg"] as Hashtable<*, *>?
                    } else if (mtype == MessageType.codeOf(2)) {
                        // codeOf(2) hands the raw msg to the message listener's onMessage, even
                        // when msg is null. The message is dropped when no listener is registered.
                        val payload = message["msg"]
                        if (WmsSession.getMessageListener(task) != null) {
                            WmsSession.getMessageListener(task).onMessage(payload)
                        }
                    } else if (mtype == MessageType.codeOf(3)) {
                        val product = message["prd"] as String?
                        message["msg"]
                        if (WmsSession.getMessageListener(task) != null) {
                            WmsSession.getMessageListener(task).javaClass
                        }
                    } else if (mtype == MessageType.codeOf(1)) {
                        val msg = message["msg"] as Hashtable<*, *>
                        val product = message["prd"] as String?
                        msg["MSG"]
                        val url = msg["URL"] as String?
                        val urlString = msg["URLSTRING"] as String?
                        val category = msg["CATEGORY"] as String?
                        val sender = msg["SENDER"] as String?
                        msg["ATTACHMENTS"]
                        val params = msg["PARAMS"] as String?
                        val id = msg["ID"] as String?
                        val displayName = msg["DNAME"] as String?
                        val orgs = msg["ORGS"] as String?
                        val groups = msg["GROUPS"] as String?
                        if (WmsSession.getMessageListener(task) != null) {
                            WmsSession.getMessageListener(task).javaClass
                        }
                    } else if (mtype == MessageType.codeOf(17)) {
                        val msg = message["msg"] as Hashtable<*, *>
                        val type = msg["type"] as String?
                        msg["data"]
                        if (WmsSession.getMessageListener(task) != null) {
                            WmsSession.getMessageListener(task).javaClass
                        }
                    } else if (mtype != MessageType.codeOf(15) && mtype != MessageType.codeOf(16)) {
                        if (mtype == -1) {
                            // For code -1, a missing socket counts as disconnected, and connect is
                            // called only then. A WmsException is caught here; other exceptions
                            // reach the outer catch.
                            val socket = task.connection.socket
                            val connected = if (socket != null) socket.isConnected() else false
                            if (!connected) {
                                try {
                                    task.connection.connect(null, null)
                                } catch (ex: WmsException) {
                                    Log.getStackTraceString(ex)
                                }
                            }
                        } else if (mtype == -25) {
                            // Code -25 acts only when the key domain is present. Both the session
                            // and the process-wide system properties lose sid and xa, so neither
                            // copy keeps the values from before the domain change.
                            if (message.containsKey("domain")) {
                                WmsSession.setDomain(task, message["domain"] as String?)
                                task.reconnectPending = true
                                task.sid = null
                                task.xa = null
                                System.clearProperty("sid")
                                System.clearProperty("xa")
                            }
                        } else if (mtype >= 250 && mtype <= 253) {
                            if (WmsSession.getMessageListener(task) != null) {
                                WmsSession.getMessageListener(task).javaClass
                            }
                        } else {
                            // Code -5 resets the session, stops the retry timer and rewinds
                            // retryIndex to the first delay. Like every other code reaching this
                            // else, it then goes on to the message listener check.
                            if (mtype == -5) {
                                WmsSession.resetSession(task)
                                val timer = task.timer
                                if (timer != null) {
                                    timer.cancel()
                                    task.timer.purge()
                                }
                                task.retryIndex = 0
                            }
                            message["msg"]
                            if (WmsSession.getMessageListener(task) != null) {
                                WmsSession.getMessageListener(task).javaClass
                            }
                        }
                    } else {
                        // codeOf(15) and codeOf(16) end here. meta, when present, must be a table,
                        // or the cast ends handling.
                        val msg = message["msg"] as Hashtable<*, *>?
                        if (message.containsKey("meta")) {
                            val meta = message["meta"] as Hashtable<*, *>
                            if (meta.containsKey("count")) {
                                meta["count"].toString()
                            }
                        }
                    }
                } else {
                    // For codeOf(4), ctype is required and must be numeric. persistannonusers,
                    // when present, must parse as an Int, and isfollower must be a Boolean;
                    // otherwise handling ends in the outer catch.
                    val msg = message["msg"] as Hashtable<*, *>
                    val channelType = msg["ctype"] as String?
                    val chatId = msg["chid"] as String?
                    val customgroup = msg["customgroup"] as String?
                    val title = msg["title"] as String?
                    val history = msg["history"] as String?
                    val pcount = msg["pcount"] as String?
                    val blockpnsinterval = msg["blockpnsinterval"] as String?
                    val users = msg["users"] as ArrayList<*>?
                    val persistannonusers = msg["persistannonusers"] as String?
                    val creator = msg["creator"] as String?
                    val addinfo = msg["addinfo"] as String?
                    val subscribercount = msg["subscribercount"] as String?
                    val bmsgInfo = Hashtable<String, Any?>()
                    if (msg.containsKey("isfollower")) {
                        val isFollower = msg["isfollower"] as Boolean
                        bmsgInfo["isfollower"] = isFollower
                    }
                    if (msg.containsKey("parentchatid")) {
                        bmsgInfo["parentchatid"] = msg["parentchatid"] as String?
                    }
                    if (msg.containsKey("threadmsguid")) {
                        bmsgInfo["threadmsguid"] = msg["threadmsguid"] as String?
                    }
                    val context = msg["context"]
                    if (context != null) {
                        bmsgInfo["context"] = context
                    }
                    if (customgroup != null) {
                        bmsgInfo["customgroup"] = customgroup
                    }
                    if (persistannonusers != null) {
                        bmsgInfo["persistannonusers"] = persistannonusers.toInt()
                    }
                    // creator and subscribercount are kept only when non-blank after trimming.
                    if (creator != null && creator.trim { it <= ' ' }.length > 0) {
                        bmsgInfo["creator"] = creator
                    }
                    if (subscribercount != null && !subscribercount.trim { it <= ' ' }.isEmpty()) {
                        bmsgInfo["subscribercount"] = subscribercount
                    }
                    val listeners = WmsSession.getChatListeners(task)[channelType!!.toInt()] as ArrayList<*>?
                    if (listeners != null) {
                        for (listener in listeners) {
                            (listener as ChatListener).javaClass
                        }
                    }
                }
            }
            // The trailing step runs once per message, after routing, however many items msglist
            // held.
            if (WmsSession.getCallback(task) != null) {
                val callback = WmsSession.getCallback(task)
                System.currentTimeMillis()
                callback.javaClass
            }
        } catch (ex: Exception) {
            Log.getStackTraceString(ex)
        }
    }

    /**
     * Updates the same builder as setFlags and must also come before build.
     */
    override fun setExtras(extras: Bundle?) {
        (delegate as ContentInfo.Builder).setExtras(extras)
    }

    /**
     * Marks the session as state 4 and disconnected, clears connectTime, stops the retry timer and
     * rewinds retryIndex, in that order. An exception at any step leaves the earlier changes in
     * place and is caught by the outer catch.
     */
    open fun resetState(hashtable: Hashtable<String, Any?>) {
        val task = delegate as WmsSession
        try {
            val t = Hashtable<String, Any?>()
            // Reading t from msg has its own try, so a missing or malformed msg is caught and the
            // reset still happens.
            try {
                val msghashtable = hashtable["msg"] as Hashtable<*, *>
                if (msghashtable.containsKey("t")) {
                    val mtime = msghashtable["t"] as String?
                    if (mtime != null) {
                        t["t"] = mtime
                    }
                }
            } catch (e: Exception) {
                Log.getStackTraceString(e)
            }
            if (task.connectTime.toLong() != 0L) {
                if (task.plugin != null) {
                    System.currentTimeMillis()
                    task.connectTime.javaClass
                }
                task.connectTime = 0L
            }
            task.state = 4
            task.connected = false
            val timer = task.timer
            if (timer != null) {
                // Timer.cancel discards all scheduled tasks, and purge removes them from the
                // queue. A cancelled Timer accepts no new tasks, so scheduleReconnect creates a
                // new one.
                timer.cancel()
                task.timer.purge()
            }
            task.retryIndex = 0
            // plugin is dereferenced last, so a null plugin throws only after the session state
            // has already been reset.
            task.plugin.javaClass
        } catch (e: Exception) {
            Log.getStackTraceString(e)
        }
    }

    /**
     * Performs the same session reset as resetState, then reports to the plugin by posting an
     * ErrorDispatch with code 3 and the plugin's zuid on its session's handler.
     */
    open fun reconnect(hashtable: Hashtable<String, Any?>) {
        val task = delegate as WmsSession
        try {
            val t = Hashtable<String, Any?>()
            try {
                val msghashtable = hashtable["msg"] as Hashtable<*, *>
                if (msghashtable.containsKey("t")) {
                    val mtime = msghashtable["t"] as String?
                    if (mtime != null) {
                        t["t"] = mtime
                    }
                }
            } catch (e: Exception) {
                Log.getStackTraceString(e)
            }
            if (task.connectTime.toLong() != 0L) {
                if (task.plugin != null) {
                    System.currentTimeMillis()
                    task.connectTime.javaClass
                }
                task.connectTime = 0L
            }
            task.state = 4
            task.connected = false
            val timer = task.timer
            if (timer != null) {
                timer.cancel()
                task.timer.purge()
            }
            task.retryIndex = 0
            // plugin must be a WmsCallback. Otherwise the cast throws after the reset, the outer
            // catch takes it, and no dispatch is posted.
            val plugin = task.plugin as WmsCallback
            plugin.javaClass
            Objects.toString(t)
            // This debug line is written before the dispatch is posted.
            Logger.debug("WMS", "[WMS-Native] onReconnect")
            val session = plugin.session
            val handler = session.handler
            val zuid = plugin.zuid
            // Posting defers the dispatch to the handler's looper thread instead of running it
            // inside this call.
            handler.post(ErrorDispatch(3, zuid, session))
        } catch (e: Exception) {
            Log.getStackTraceString(e)
        }
    }

    /**
     * Returns false for every action, arguments and extras; the method is open for subclasses.
     */
    open fun onCustomAction(action: Int, arguments: Int, extras: Bundle?): Boolean {
        return false
    }

    /**
     * Replaces the retry timer with a new one that runs RefreshTask(this, 0) once, after the delay
     * found at retryDelays[retryIndex]. For example, if that entry holds 2000L, the task runs
     * after 2000 milliseconds. A cancelled Timer cannot schedule again, hence the new Timer, which
     * starts its own background thread.
     */
    open fun scheduleReconnect() {
        val task = delegate as WmsSession
        val timer = task.timer
        if (timer != null) {
            timer.cancel()
            task.timer.purge()
        }
        val newTimer = Timer()
        task.timer = newTimer
        // This method does not advance retryIndex; resetState and code -5 set it back to 0. The
        // entry must be a boxed Long. An index past the end throws, and nothing in this method
        // catches it.
        newTimer.schedule(RefreshTask(this, 0), task.retryDelays[task.retryIndex] as Long)
    }
}
