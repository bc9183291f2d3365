/*
 * Holds one of several unrelated roles in a single class: the constructor and the integer type
 * code decide what the untyped fields primary and secondary contain, and each method casts them to
 * the types its role expects. Calling a method on an instance built for a different role therefore
 * fails with ClassCastException. The keyset role parses a protobuf Keyset into an unmodifiable
 * list of KeysetEntry objects (parseKeyset), can turn it back into a Keyset (toKeyset), and wraps
 * it into a primitive through the global registry. Other roles include a two-level bitmap memory
 * cache, a registry of primitive constructors and wrappers, AES-SIV parameter building, a SQL
 * query with bind arguments, Bluetooth SCO audio routing, biometric cipher processing and failing
 * pending Play services results.
 */
package app.keyset

import adapters.StatementAdapter
import android.content.ComponentCallbacks2
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Rect
import android.hardware.biometrics.BiometricPrompt
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.SparseIntArray
import androidx.constraintlayout.solver.PriorityGoalRow
import androidx.lifecycle.MutableLiveData
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.utils.futures.SettableFuture
import audio.BluetoothAudioRouter
import audio.DeviceCallback
import biometric.AuthCallback
import biometric.CipherRequest
import callbacks.TaggedCallback
import coil.memory.MemoryCache
import coil.memory.MemoryCache.Key
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.core.appupdate.k_2
import com.google.android.play.core.appupdate.l_2
import com.google.crypto.tink.SecretKeyAccess
import com.google.crypto.tink.internal.TinkBugException
import com.google.crypto.tink.proto.OutputPrefixType
import common.ContextHolder
import config.ParsingFlags
import daead.AesSivParams
import daead.AesSivVariant
import app.util.CoroutineUtils
import di.ModuleHolder
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicBoolean
import keys.CryptoKey
import keyset.KeysetEntry
import keyset.KeysetInfoUtil
import lru.BoundedCache
import memory.BitmapLruCache
import memory.CachedBitmap
import memory.StrongCache
import operation.Event
import operation.EventHandler
import operation.FailedEvent
import org.json.JSONException
import platform.WeakBitmapCache
import proto.KeyProto
import proto.KeyStatus
import proto.KeyType
import proto.Keyset
import proto.KeysetKey
import registry.KeyData
import registry.KeyManagerRegistry
import registry.KeyRegistry
import registry.PrimitiveConstructor
import registry.PrimitiveKey
import registry.PrimitiveRegistry
import registry.PrimitiveWrapper
import registry.RegistryHolder
import registry.TypedKey
import registry.UnparsedKey
import registry.WrappedPrimitive
import services.InstanceProvider
import services.RequestQueue
import settings.AudioConfig
import solver.GoalVariable
import solver.StringBuilders
import sqlite.SqlQuery
import state.EventState
import tasks.TaskCompleteListener
import text.Strings

/**
 * Multi-purpose holder; [type] selects which role the instance plays and how
 * [primary] and [secondary] are interpreted.
 */
class KeysetManager : AuthCallback, SqlQuery, TaskCompleteListener, InstanceProvider, EventHandler, StrongCache {
    /**
     * Role code set by every constructor; within this class only toString reads it, branching on
     * 14 and 21.
     */
    @JvmField
    var type: Int = 0

    /**
     * First role slot. Its runtime type depends on the constructor: for example the entry list for
     * keysets, a Context for audio routing, the weak bitmap cache, or the primitive-constructor
     * map for registries.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second role slot. It holds things such as the bind arguments, the strong bitmap LRU, the
     * wrapper map, the AES-SIV variant or the active Bluetooth router.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores both slots exactly as given, with no checks on their types.
     */
    constructor(type: Int, primary: Any?, secondary: Any?) {
        this.type = type
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Only records the type code; both slots stay null.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * Fills both slots with fresh containers chosen by the type code. Any code not listed gets two
     * synchronized weak-keyed maps, which is the layout failPending reads.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            9 -> {
                // Type 9 pairs an empty SparseIntArray with the Play services availability
                // singleton.
                val availability = GoogleApiAvailability.getInstance()
                primary = SparseIntArray()
                secondary = availability
            }
            11 -> {
                // Both slots refer to the same immutable empty list.
                primary = Collections.EMPTY_LIST
                secondary = primary
            }
            13 -> {
                primary = MutableLiveData<Any?>()
                secondary = SettableFuture.create<Any?>()
                // Runs once so that the LiveData already holds the initial state. The future is
                // completed here only if that state is an Event or a FailedEvent.
                handleLifecycleEvent(EventHandler.INITIAL_STATE)
            }
            19 -> {
                // Same layout as the PrimitiveRegistry constructor (constructor map in primary,
                // wrapper map in secondary), but starting empty.
                primary = HashMap<Any?, Any?>()
                secondary = HashMap<Any?, Any?>()
            }
            23 -> {
                primary = Rect()
                secondary = Rect()
            }
            else -> {
                // Weak keys let entries disappear once their keys are no longer strongly
                // reachable. The synchronized wrappers give failPending a monitor to hold while it
                // copies each map.
                primary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                secondary = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
        }
    }

    /**
     * Type 5 keeps the context for audio routing. Every other type loads the sign-in storage into
     * primary, caches its saved default account in secondary, and tries to parse the stored
     * sign-in options for the default account id.
     */
    constructor(context: Context, type: Int) {
        this.type = type
        when (type) {
            5 -> primary = context
            else -> {
                val storage = SignInStorage.getInstance(context)
                primary = storage
                secondary = storage.getSavedDefaultAccount()
                val accountId = storage.getFromStore("defaultGoogleSignInAccount")
                // Options are looked up only when a default account id is stored; their storage
                // key is the options name prefixed with that id.
                if (!TextUtils.isEmpty(accountId)) {
                    val options = storage.getFromStore(SignInStorage.prefixedKey("googleSignInOptions", accountId))
                    if (options != null) {
                        try {
                            GoogleSignInOptions.zab(options)
                        } catch (e: JSONException) {
                            // Unreadable stored options are ignored.
                        }
                    }
                }
            }
        }
    }

    /**
     * Type 6 stores the key in primary and the name in secondary.
     */
    constructor(name: String?, key: CryptoKey?, access: SecretKeyAccess?) {
        type = 6
        secondary = name
        primary = key
    }

    /**
     * Both branches keep the database in primary, and getDependentIds reads only that slot. The
     * branches differ only in the adapter code passed to StatementAdapter (4 for type 16, 1
     * otherwise).
     */
    constructor(database: WorkDatabase_Impl, type: Int) {
        this.type = type
        when (type) {
            16 -> {
                primary = database
                secondary = StatementAdapter(database, 4, false)
            }
            else -> {
                primary = database
                secondary = StatementAdapter(database, 1, false)
            }
        }
    }

    /**
     * Type 3: getSql returns primary, and bindTo binds secondary positionally. The arguments may
     * be null.
     */
    constructor(query: String, args: Array<Any?>?) {
        type = 3
        primary = query
        secondary = args
    }

    /**
     * Type 21 stores the row in secondary and leaves primary null. toString then returns "[ ]
     * null": the loop is skipped, and the null variable prints as "null".
     */
    constructor(row: PriorityGoalRow?) {
        type = 21
        secondary = row
    }

    /**
     * Passes null arguments, and SimpleSQLiteQuery.bind binds nothing for a null array.
     */
    constructor(query: String) : this(query, null)

    constructor(registry: PrimitiveRegistry) {
        type = 19
        // Copies the registry's maps, so registerConstructor and registerWrapper on this instance
        // leave the source registry's maps unchanged.
        primary = HashMap(registry.constructors)
        secondary = HashMap(registry.wrappers)
    }

    /**
     * Type 22: the strong LRU (capacity maxSize) goes in secondary, and the weak cache in primary
     * receives bitmaps too large for the LRU (see set).
     */
    constructor(maxSize: Int, weakCache: WeakBitmapCache) {
        type = 22
        primary = weakCache
        secondary = BitmapLruCache(maxSize, this)
    }

    /**
     * Creates an instance that writes to a `SharedPreferences` editor.
     *
     * @param keysetName the name of the keyset
     * @param sharedPrefsName optional name of SharedPreferences file
     */
    constructor(context: Context, keysetName: String?, sharedPrefsName: String?) {
        type = 18
        if (keysetName == null) {
            throw IllegalArgumentException("keysetName cannot be null")
        }
        secondary = keysetName
        // The application context is used, so the editor does not refer to the possibly
        // shorter-lived context passed in.
        val appContext = context.applicationContext
        // A null file name selects the default shared preferences, otherwise a private named file.
        // primary holds an open Editor rather than the preferences object.
        primary = if (sharedPrefsName == null) {
            PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        } else {
            appContext.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE).edit()
        }
    }

    /**
     * Type 2: onSuccess runs the request's processor with the authenticated cipher and reports the
     * outcome to this callback.
     */
    constructor(request: CipherRequest?, callback: AuthCallback?) {
        type = 2
        secondary = request
        primary = callback
    }

    @Throws(GeneralSecurityException::class)
    constructor(entries: List<*>?, annotations: Map<*, *>?) {
        type = 14
        primary = entries
        secondary = annotations
        // Validation runs only while the global flag is on. Key ids must then be unique and at
        // least one entry must be primary. For example, ids [5, 7, 5] throw on the second 5; [5,
        // 7] with neither primary throws after the loop; an empty list also throws.
        if ((ParsingFlags.validateOnParsing.state as AtomicBoolean).get()) {
            val ids = HashSet<Int>()
            var hasPrimary = false
            for (entry in entries as List<KeysetEntry>) {
                val keyId = entry.keyId
                if (ids.contains(keyId)) {
                    throw GeneralSecurityException(
                        Strings.concat(
                            keyId, "KeyID ",
                            " is duplicated in the keyset, and Tink is configured to reject such keysets with the flag validateKeysetsOnParsing."
                        )
                    )
                }
                ids.add(keyId)
                if (entry.isPrimary) {
                    hasPrimary = true
                }
            }
            if (!hasPrimary) {
                throw GeneralSecurityException("Primary key id not found in keyset, and Tink is configured to reject such keysets with the flag validateKeysetsOnParsing.")
            }
        }
    }

    /**
     * Fails tracked Play services calls with the given status. With failAll false, only entries
     * whose Boolean map value is true are failed. Both weak maps are copied under their own
     * monitors first, so the failure calls run without holding those locks and any map changes
     * they cause do not disturb iteration.
     */
    fun failPending(failAll: Boolean, status: Status) {
        val results = synchronized(primary as Map<*, *>) {
            HashMap<Any?, Any?>(primary as Map<*, *>)
        }
        val sources = synchronized(secondary as Map<*, *>) {
            HashMap<Any?, Any?>(secondary as Map<*, *>)
        }
        for ((result, force) in results) {
            if (!failAll && !(force as Boolean)) {
                continue
            }
            (result as BasePendingResult<*>).forceFailureUnlessReady(status)
        }
        for ((source, force) in sources) {
            if (!failAll && !(force as Boolean)) {
                continue
            }
            (source as TaskCompletionSource<*>).trySetException(ApiException(status))
        }
    }

    /**
     * Wipes all stored sign-in data under the storage's lock, then drops the cached default
     * account. The method is also synchronized on this instance.
     */
    @Synchronized
    fun clear() {
        val storage = primary as SignInStorage
        val lock = storage.lock
        lock.lock()
        try {
            // apply writes to disk asynchronously, but the in-memory preferences are already empty
            // when the lock is released.
            storage.preferences.edit().clear().apply()
        } finally {
            lock.unlock()
        }
        secondary = null
    }

    /**
     * Bitmaps no larger than the LRU's maximum go into the strong LRU. Larger ones are removed
     * from the LRU, which drops any older entry under the same key, and are kept only in the weak
     * cache. For example, with a 10 MB maximum a 12 MB bitmap goes to the weak cache.
     */
    override fun set(key: Key, bitmap: Bitmap, extras: Map<String, Any>) {
        val size = bitmap.allocationByteCount
        val cache: BoundedCache = secondary as BitmapLruCache
        // The maximum is read under the cache's own lock, so it is not read mid-update.
        val maxSize = synchronized(cache.lock) { cache.maxSize }
        if (size <= maxSize) {
            (secondary as BitmapLruCache).put(key, CachedBitmap(bitmap, extras, size))
            return
        }
        (secondary as BitmapLruCache).remove(key)
        (primary as WeakBitmapCache).set(key, bitmap, extras, size)
    }

    /**
     * Forwards the error to the type-2 callback held in primary.
     */
    override fun onError(error: Exception) {
        (primary as AuthCallback).onError(error)
    }

    /**
     * Removes only from the strong LRU; a copy held by the weak cache is not touched.
     */
    override fun remove(key: Key): Boolean {
        return (secondary as BitmapLruCache).remove(key) != null
    }

    /**
     * Looks only in the strong LRU, so bitmaps held only by the weak cache are not returned from
     * here.
     */
    override fun get(key: Key): MemoryCache.Value? {
        val cached = (secondary as BitmapLruCache).get(key) as CachedBitmap? ?: return null
        return MemoryCache.Value(cached.bitmap, cached.extras)
    }

    /**
     * At TRIM_MEMORY_BACKGROUND (40) or above, the LRU is emptied. From RUNNING_LOW (10) up to,
     * but excluding, UI_HIDDEN (20), it is cut to half its current size, so level 15 halves it
     * while levels 5 and 20 do nothing.
     */
    override fun trimMemory(level: Int) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            clearMemory()
            return
        }
        if (ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW <= level && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            val cache: BoundedCache = secondary as BitmapLruCache
            val size = synchronized(cache.lock) { cache.size }
            // Integer division rounds down, so a size of 7 trims to 3.
            cache.trimToSize(size / 2)
        }
    }

    /**
     * When the task finishes, removes its completion source from the queue's listener set under
     * the queue's lock, so the queue stops holding it.
     */
    override fun onComplete(task: Task<*>) {
        val queue = primary as RequestQueue
        val listener = secondary as TaskCompletionSource<*>
        synchronized(queue.lock) {
            queue.listeners.remove(listener)
        }
    }

    /**
     * Trimming to -1 evicts every entry, because no cache size can be at or below -1.
     */
    override fun clearMemory() {
        (secondary as BitmapLruCache).trimToSize(-1)
    }

    override fun bindTo(statement: SupportSQLiteProgram) {
        SimpleSQLiteQuery.bind(statement, secondary as Array<Any?>?)
    }

    /**
     * Needs a key size in primary (stored by setKeySize) and a variant in secondary; either
     * missing throws before AesSivParams is built.
     */
    @Throws(GeneralSecurityException::class)
    fun build(): AesSivParams {
        val keySize = primary as Int?
        if (keySize == null) {
            throw GeneralSecurityException("Key size is not set")
        }
        if (secondary as AesSivVariant? == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        return AesSivParams(keySize, secondary as AesSivVariant)
    }

    override fun getSql(): String {
        return primary as String
    }

    /**
     * Checks bounds first, then the entry's status and whether it parsed. For example, position 3
     * in a 3-entry keyset throws IndexOutOfBoundsException, and a disabled or failed entry throws
     * IllegalStateException.
     */
    fun getEntry(position: Int): KeysetEntry {
        val entries = primary as List<*>
        if (position < 0 || position >= entries.size) {
            throw IndexOutOfBoundsException(
                Strings.builder(position, "Invalid index ", " for keyset of size ").append(entries.size).toString()
            )
        }
        val entry = entries[position] as KeysetEntry
        if (!isEnabledStatus(entry.protoStatus)) {
            throw IllegalStateException(Strings.concat(position, "Keyset-Entry at position ", " has wrong status"))
        }
        if (entry.isFailed) {
            throw IllegalStateException(Strings.concat(position, "Keyset-Entry at position ", " didn't parse correctly"))
        }
        return entries[position] as KeysetEntry
    }

    /**
     * Creates a new k_2 on every call, from the module's context and from a fresh dependency
     * fetched from the provider in secondary.
     */
    override fun get(): Any {
        val context = ((primary as ModuleHolder).value as ContextHolder).context
        val dependency = (secondary as InstanceProvider).get()
        return k_2(context, dependency as l_2)
    }

    /**
     * Returns the ids of work specs whose prerequisite is the given id. A null id binds SQL NULL,
     * and since "=" never matches NULL the list is then empty.
     */
    fun getDependentIds(id: String?): ArrayList<String> {
        val database: RoomDatabase = primary as WorkDatabase_Impl
        val query = RoomSQLiteQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1)
        if (id == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, id)
        }
        // Room rejects this blocking query if it is called inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = CoroutineUtils.query(database, query, false)
        try {
            val ids = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0))
            }
            return ids
        } finally {
            // The cursor and the pooled query are released even when reading throws. Once
            // released, the query belongs to Room's pool again and must not be reused.
            cursor.close()
            query.release()
        }
    }

    /**
     * Runs the request's processor on its input with the cipher unlocked by the biometric prompt,
     * and stores the output on the request. Any exception goes to onError, and success is then not
     * reported.
     */
    override fun onSuccess(result: Any?) {
        val authResult = result as BiometricPrompt.AuthenticationResult
        val callback = primary as AuthCallback
        try {
            val request = secondary as CipherRequest
            request.output = request.processor.process(request.input, authResult.cryptoObject.cipher)
        } catch (e: Exception) {
            callback.onError(e)
            return
        }
        // Success carries null; the caller reads the result from request.output.
        callback.onSuccess(null)
    }

    /**
     * Serializes each entry back to a proto key in list order. The primary id is set for each
     * entry marked primary, so if several are marked, the last one wins. A
     * GeneralSecurityException is rethrown unchecked as TinkBugException.
     */
    fun toKeyset(): Keyset {
        try {
            val builder = Keyset.newBuilder()
            for (entry in primary as List<KeysetEntry>) {
                val key = entry.getKey()
                val keyId = entry.keyId
                val keysetKey = toKeyProto(key, entry.protoStatus, keyId)
                builder.e()
                Keyset.addKey(builder.e as Keyset, keysetKey)
                if (entry.isPrimary) {
                    builder.e()
                    Keyset.setPrimaryKeyId(builder.e as Keyset, keyId)
                }
            }
            return builder.b() as Keyset
        } catch (e: GeneralSecurityException) {
            throw TinkBugException(e)
        }
    }

    /**
     * Returns the first non-null entry marked primary, and throws if that entry is not ENABLED or
     * if no entry is marked primary.
     */
    fun getPrimary(): KeysetEntry {
        for (entry in primary as List<KeysetEntry?>) {
            if (entry != null && entry.isPrimary) {
                if (entry.status !== com.google.crypto.tink.KeyStatus.ENABLED) {
                    throw IllegalStateException("Keyset has primary which isn't enabled")
                }
                return entry
            }
        }
        throw IllegalStateException("Keyset has no valid primary")
    }

    /**
     * Checks the round-tripped keyset and every parsed entry, then looks up the wrapper registered
     * for primitiveClass in the current global registry and wraps this manager with it.
     */
    @Throws(GeneralSecurityException::class)
    fun getPrimitive(primitiveClass: Class<*>): Any? {
        val entries = primary as List<*>
        val keyset = toKeyset()
        // Static read kept for class initialization.
        val marker = KeysetInfoUtil.classMarker
        val primaryKeyId = keyset.getPrimaryKeyId()
        var enabledCount = 0
        var hasPrimary = false
        var allPublic = true
        // Only ENABLED keys are counted and checked. Each must carry key data and a known output
        // prefix.
        for (protoKey in keyset.getKeyList() as Iterable<KeysetKey>) {
            if (protoKey.getStatus() != KeyStatus.ENABLED) {
                continue
            }
            if (!protoKey.hasKeyData()) {
                throw GeneralSecurityException(String.format("key %d has no key data", protoKey.getKeyId()))
            }
            if (protoKey.getOutputPrefixType() == OutputPrefixType.UNKNOWN_PREFIX) {
                throw GeneralSecurityException(String.format("key %d has unknown prefix", protoKey.getKeyId()))
            }
            if (protoKey.getStatus() == KeyStatus.UNKNOWN_STATUS) {
                throw GeneralSecurityException(String.format("key %d has unknown status", protoKey.getKeyId()))
            }
            // A second enabled key carrying the primary id throws.
            if (protoKey.getKeyId() == primaryKeyId) {
                if (hasPrimary) {
                    throw GeneralSecurityException("keyset contains multiple primary keys")
                }
                hasPrimary = true
            }
            if (protoKey.getKeyData().getKeyMaterialType() != KeyType.ASYMMETRIC_PUBLIC) {
                allPublic = false
            }
            enabledCount++
        }
        if (enabledCount == 0) {
            throw GeneralSecurityException("keyset must contain at least one ENABLED key")
        }
        // A keyset with no enabled primary passes only if every enabled key is ASYMMETRIC_PUBLIC
        // material.
        if (!hasPrimary && !allPublic) {
            throw GeneralSecurityException("keyset doesn't contain a valid primary key")
        }
        // Entry and proto key indexes line up because toKeyset adds keys in list order, so
        // keyset.getKey(index) supplies the failing key's type URL.
        for (index in entries.indices) {
            val entry = entries[index] as KeysetEntry
            if (entry.isFailed || !isEnabledStatus(entry.protoStatus)) {
                val protoKey = keyset.getKey(index)
                throw GeneralSecurityException(
                    Strings.builder(index, "Key parsing of key with index ", " and type_url ")
                        .append(protoKey.getKeyData().getTypeUrl()).append(" failed, unable to get primitive").toString()
                )
            }
        }
        val registry = RegistryHolder.globalInstance.current.get() as PrimitiveRegistry
        val wrappers = registry.wrappers
        if (!wrappers.containsKey(primitiveClass)) {
            throw GeneralSecurityException("No wrapper found for " + primitiveClass)
        }
        val wrapper = wrappers[primitiveClass] as PrimitiveWrapper
        // The wrapper receives this manager itself, plus a WrappedPrimitive that carries the
        // registry and the wrapper.
        return wrapper.wrap(this, WrappedPrimitive(registry, wrapper))
    }

    /**
     * Routes audio through Bluetooth SCO when the config asks for it, keeping the router in
     * secondary and the Context from the type-5 constructor in primary.
     */
    fun startAudioRouting(config: AudioConfig, onDone: () -> Unit) {
        // With routing disabled, onDone runs at once. A preferred non-SCO device first stops any
        // active routing and then runs onDone.
        if (!config.routeAudio) {
            onDone.invoke()
            return
        }
        val preferred = config.preferredDevice
        if (preferred != null && preferred.type != AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
            stopAudioRouting()
            onDone.invoke()
            return
        }
        // Only a call made while no router exists creates and registers one; otherwise the call
        // just runs onDone.
        if (secondary as BluetoothAudioRouter? == null) {
            val router = BluetoothAudioRouter(primary as Context)
            secondary = router
            val listener = TaggedCallback(onDone, 4)
            val callback = listener.target as () -> Any?
            router.context.registerReceiver(router, router.intentFilter)
            router.receiverRegistered = true
            router.listener = listener
            val deviceCallback = DeviceCallback(router, 0)
            router.deviceCallback = deviceCallback
            val audioManager = router.audioManager
            audioManager.registerAudioDeviceCallback(deviceCallback, null)
            val inputs = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)
            val sources = ArrayList<AudioDeviceInfo>()
            for (info in inputs.asList()) {
                // Keeps only source inputs, excluding telephony, remote submix and one further
                // device type.
                if (info.isSource && info.type != AudioDeviceInfo.TYPE_TELEPHONY && info.type != AudioDeviceInfo.TYPE_REMOTE_SUBMIX && info.type != 28) {
                    sources.add(info)
                }
            }
            val knownDevices = router.devices
            knownDevices.addAll(sources)
            // With no usable inputs, or with no SCO input among them, the callback runs
            // immediately.
            if (!knownDevices.isEmpty()) {
                var hasSco = false
                for (device in knownDevices) {
                    if ((device as AudioDeviceInfo).type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                        hasSco = true
                        break
                    }
                }
                if (!hasSco) {
                    callback.invoke()
                    return
                }
                if (audioManager.isBluetoothScoAvailableOffCall) {
                    if (audioManager.isBluetoothScoAvailableOffCall) {
                        // On Android 12 (S) and later, the first available SCO communication
                        // device is selected; routingActive is set even when none is found.
                        // Earlier releases use the deprecated startBluetoothSco, unless SCO is
                        // already on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            for (info in audioManager.availableCommunicationDevices) {
                                if (info.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                                    audioManager.setCommunicationDevice(info)
                                    router.routingActive = true
                                    callback.invoke()
                                    return
                                }
                            }
                            router.routingActive = true
                            callback.invoke()
                            return
                        }
                        if (!audioManager.isBluetoothScoOn) {
                            @Suppress("DEPRECATION")
                            audioManager.startBluetoothSco()
                        }
                    }
                    return
                }
            }
            callback.invoke()
            return
        }
        onDone.invoke()
    }

    override fun toString(): String {
        when (type) {
            14 -> {
                // Printing builds the keyset first, so a key that cannot be serialized surfaces
                // here as TinkBugException.
                return KeysetInfoUtil.getKeysetInfo(toKeyset()).toString()
            }
            // With a GoalVariable in primary, prints its first nine strength values, each followed
            // by a space, inside brackets, then the variable's own string, e.g. "[ 1 0 0 0 0 0 0 0
            // 0 ] x".
            21 -> {
                val variable = primary as GoalVariable?
                var text = "[ "
                if (variable != null) {
                    for (i in 0 until 9) {
                        text = StringBuilders.of(text).append((primary as GoalVariable).strengthVector[i]).append(" ").toString()
                    }
                }
                return text + "] " + (primary as GoalVariable?)
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * Keys the map by the (key class, primitive class) pair. Registering an equal constructor
     * again does nothing, while a different one for the same pair throws. Equality is tested in
     * both directions, so a one-sided equals cannot let a mismatch through.
     */
    @Throws(GeneralSecurityException::class)
    fun registerConstructor(constructor: PrimitiveConstructor?) {
        val primitiveConstructors = primary as HashMap<Any?, Any?>
        if (constructor == null) {
            throw NullPointerException("primitive constructor must be non-null")
        }
        val key = PrimitiveKey(constructor.keyClass, constructor.primitiveClass)
        if (primitiveConstructors.containsKey(key)) {
            val existingPrimitiveConstructor = primitiveConstructors[key] as PrimitiveConstructor
            if (existingPrimitiveConstructor != constructor || constructor != existingPrimitiveConstructor) {
                throw GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: $key")
            }
            return
        }
        primitiveConstructors[key] = constructor
    }

    /**
     * Keys the map by the wrapper's input class, with the same rules as registerConstructor: an
     * equal re-registration does nothing, and a different wrapper for the class throws.
     */
    @Throws(GeneralSecurityException::class)
    fun registerWrapper(wrapper: PrimitiveWrapper) {
        val wrappers = secondary as HashMap<Any?, Any?>
        val registeredClass = wrapper.getInputClass()
        if (wrappers.containsKey(registeredClass)) {
            val existingWrapper = wrappers[registeredClass] as PrimitiveWrapper
            if (existingWrapper != wrapper || wrapper != existingWrapper) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type" + registeredClass
                )
            }
            return
        }
        wrappers[registeredClass] = wrapper
    }

    /**
     * Accepts only 32, 48 or 64 bytes, so 16 throws. The size is stored in primary for build.
     */
    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySize(size: Int) {
        if (size != 32 && size != 48 && size != 64) {
            throw InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                size
            ))
        }
        primary = size
    }

    /**
     * Every state is posted to the LiveData. Event completes the future with the state,
     * FailedEvent completes it exceptionally, and other states leave it pending. postValue
     * delivers on the main thread and may merge rapid posts into one.
     */
    fun handleLifecycleEvent(state: EventState?) {
        val result = secondary as SettableFuture<Any?>
        (primary as MutableLiveData<Any?>).postValue(state)
        if (state is Event) {
            result.set(state)
            return
        }
        if (state is FailedEvent) {
            result.setException(state.error)
        }
    }

    /**
     * Undoes startAudioRouting: on S and later it clears the communication device, otherwise it
     * stops SCO if it is on. It unregisters the device callback and receiver only if they were
     * recorded, then drops the router so the next start builds a fresh one. With no router, it
     * only sets secondary to null.
     */
    fun stopAudioRouting() {
        (secondary as BluetoothAudioRouter?)?.apply {
            val am = audioManager
            am.apply {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                        clearCommunicationDevice()
                    }

                    isBluetoothScoOn -> {
                        @Suppress("DEPRECATION")
                        stopBluetoothSco()
                    }
                }
            }

            deviceCallback?.let {
                am.unregisterAudioDeviceCallback(it)
                deviceCallback = null
            }
            listener = null
            routingActive = false
            if (receiverRegistered) {
                context.unregisterReceiver(this)
                receiverRegistered = false
            }
        }
        this.secondary = null
    }

    companion object {
        @JvmField
        var instance: KeysetManager? = null

        /**
         * Lazily creates one shared instance from the application context with type 0, which takes
         * the sign-in storage path of the context constructor. Both the companion object and the
         * class object are locked while doing so.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): KeysetManager {
            val appContext = context.applicationContext
            return synchronized(KeysetManager::class.java) {
                var current = instance
                if (current == null) {
                    current = KeysetManager(appContext, 0)
                    instance = current
                }
                current
            }
        }

        /**
         * A RAW output prefix means no id requirement (null); any other prefix requires the key
         * id, e.g. a TINK-prefixed key 42 gets requirement 42.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun toKeyData(key: KeysetKey): KeyData {
            val keyId = key.getKeyId()
            val idRequirement: Int? = if (key.getOutputPrefixType() == OutputPrefixType.RAW) null else Integer.valueOf(keyId)
            return KeyData.create(
                key.getKeyData().getTypeUrl(), key.getKeyData().getValue(), key.getKeyData().getKeyMaterialType(),
                key.getOutputPrefixType(), idRequirement
            )
        }

        /**
         * Serializes through the global key registry. A key whose own id requirement differs from
         * keyId is rejected: requirement 7 with keyId 8 throws, while a null requirement accepts
         * any id. The output prefix comes from the serialization, not from the caller.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun toKeyProto(key: CryptoKey, status: KeyStatus?, keyId: Int): KeysetKey {
            val serialization = KeyRegistry.globalInstance.serializeKey(key) as KeyData
            val idRequirement: Int? = key.getIdRequirement()
            if (idRequirement != null && idRequirement != keyId) {
                throw GeneralSecurityException("Wrong ID set for key with ID requirement")
            }
            val keyBuilder = KeysetKey.newBuilder()
            val dataBuilder = KeyProto.newBuilder()
            val typeUrl = serialization.typeUrl
            dataBuilder.e()
            KeyProto.setTypeUrl(dataBuilder.e as KeyProto, typeUrl)
            val value = serialization.value
            dataBuilder.e()
            KeyProto.setValue(dataBuilder.e as KeyProto, value)
            val keyMaterialType = serialization.keyMaterialType
            dataBuilder.e()
            KeyProto.setKeyMaterialType(dataBuilder.e as KeyProto, keyMaterialType)
            keyBuilder.e()
            KeysetKey.setKeyData(keyBuilder.e as KeysetKey, dataBuilder.b() as KeyProto)
            keyBuilder.e()
            KeysetKey.setStatus(keyBuilder.e as KeysetKey, status)
            keyBuilder.e()
            KeysetKey.setKeyId(keyBuilder.e as KeysetKey, keyId)
            val outputPrefix = serialization.outputPrefix
            keyBuilder.e()
            KeysetKey.setOutputPrefixType(keyBuilder.e as KeysetKey, outputPrefix)
            return keyBuilder.b() as KeysetKey
        }

        /**
         * Turns each proto key into an entry. With validation off, an unparseable key becomes an
         * UnparsedKey marked failed instead of aborting the parse; with validation on, parse
         * errors and unusable statuses throw. The resulting list is unmodifiable, and annotations
         * start empty.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun parseKeyset(keyset: Keyset): KeysetManager {
            if (keyset.getKeyCount() <= 0) {
                throw GeneralSecurityException("empty keyset")
            }
            val keyCount = keyset.getKeyCount()
            val keys = ArrayList<Any?>(keyCount)
            for (protoKey in keyset.getKeyList() as Iterable<KeysetKey>) {
                val keyId = protoKey.getKeyId()
                var isFailed: Boolean
                var key: CryptoKey
                try {
                    key = toKey(protoKey)
                    isFailed = false
                } catch (e: GeneralSecurityException) {
                    if ((ParsingFlags.validateOnParsing.state as AtomicBoolean).get()) {
                        throw e
                    }
                    val serialization = toKeyData(protoKey)
                    key = UnparsedKey(serialization)
                    isFailed = true
                }
                if ((ParsingFlags.validateOnParsing.state as AtomicBoolean).get() && !isEnabledStatus(protoKey.getStatus())) {
                    throw GeneralSecurityException(
                        "Parsing of a single key failed (wrong status) and Tink is configured via validateKeysetsOnParsing to reject such keysets."
                    )
                }
                // Static read kept for class initialization.
                val marker = KeysetEntry.classMarker
                val status = protoKey.getStatus()
                // An entry is primary when its id equals the keyset's primary id, so duplicated
                // ids can produce several primary entries; the constructor rejects those only
                // while validation is on.
                val isPrimary = keyId == keyset.getPrimaryKeyId()
                keys.add(KeysetEntry(key, status, keyId, isPrimary, isFailed))
            }
            val unmodifiableKeys = Collections.unmodifiableList(keys)
            val annotations = HashMap<Any?, Any?>()
            return KeysetManager(unmodifiableKeys, annotations)
        }

        /**
         * Decides by enum position alone, so reordering the KeyStatus constants would change which
         * statuses parseKeyset, getEntry and getPrimitive accept.
         */
        @JvmStatic
        fun isEnabledStatus(keyStatus: KeyStatus): Boolean {
            val ordinal = keyStatus.ordinal
            return ordinal == 1 || ordinal == 2 || ordinal == 3
        }

        /**
         * A key type with no registered parser yields an UnparsedKey rather than an error. Only a
         * failure inside a registered parser throws, and parseKeyset then handles that according
         * to the validation flag.
         */
        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun toKey(key: KeysetKey): CryptoKey {
            val serialization = toKeyData(key)
            val keyRegistry = KeyRegistry.globalInstance
            val parsers = keyRegistry.current.get() as KeyManagerRegistry
            val index = TypedKey(KeyData::class.java, serialization.objectIdentifier)
            if (!parsers.parsers.containsKey(index)) {
                return UnparsedKey(serialization)
            }
            return keyRegistry.parseKey(serialization)
        }
    }
}
