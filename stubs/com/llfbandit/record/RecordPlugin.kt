/*
 * Stand-in for the recording plugin's method-call side (README: Stand-ins), which Flutter's plugin
 * registrant attaches to the engine: written from the app's recorder (AudioRecorder, RecorderApi,
 * RecordConfig's parameters). The Dart side calls it on "com.llfbandit.record/messages" with a
 * recorderId; each recorder's state and record streams are the event channels
 * "com.llfbandit.record/events/<id>" and "com.llfbandit.record/eventsRecord/<id>".
 */
package com.llfbandit.record

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import recorder.config.RecordConfig
import recorder.plugin.AudioRecorder
import recorder.stream.RecorderRecordStreamHandler
import recorder.stream.RecorderStateStreamHandler

class RecordPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private lateinit var context: Context
    private lateinit var messenger: BinaryMessenger
    private val recorders = HashMap<String, AudioRecorder>()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        context = flutterPluginBinding.applicationContext
        messenger = flutterPluginBinding.binaryMessenger
        MethodChannel(messenger, "com.llfbandit.record/messages").setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        MethodChannel(binding.binaryMessenger, "com.llfbandit.record/messages").setMethodCallHandler(null)
        recorders.keys.toList().forEach(::dispose)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val id = call.argument<String>("recorderId") ?: return result.error("record", "recorderId is missing", null)
        if (call.method == "create") {
            val state = RecorderStateStreamHandler()
            val record = RecorderRecordStreamHandler()
            EventChannel(messenger, "com.llfbandit.record/events/$id").setStreamHandler(state)
            EventChannel(messenger, "com.llfbandit.record/eventsRecord/$id").setStreamHandler(record)
            recorders[id] = AudioRecorder(state, record, context)
            return result.success(null)
        }
        if (call.method == "hasPermission") {
            // This only checks whether the audio permission is already granted and never asks the
            // user for it, unlike the public plugin, which can request it through the activity.
            return result.success(context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
        }
        val recorder = recorders[id] ?: return result.error("record", "No recorder $id: create it first", null)
        try {
            when (call.method) {
                "start", "startStream" -> recorder.start(config(call)).also { result.success(null) }
                // The recorder calls back with the output path from its record thread, once the recording has ended.
                "stop" -> recorder.stop { path -> mainHandler.post { result.success(path) } }
                "pause" -> recorder.pause().also { result.success(null) }
                "resume" -> recorder.resume().also { result.success(null) }
                "cancel" -> recorder.cancel().also { result.success(null) }
                "isRecording" -> result.success(recorder.isRecording())
                "isPaused" -> result.success(recorder.isPaused())
                "getAmplitude" -> recorder.getAmplitudes().let { result.success(mapOf("current" to it[0], "max" to it[1])) }
                "dispose" -> dispose(id).also { result.success(null) }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            result.error(e.javaClass.simpleName, e.message, null)
        }
    }

    private fun dispose(id: String) {
        recorders.remove(id)?.dispose()
        EventChannel(messenger, "com.llfbandit.record/events/$id").setStreamHandler(null)
        EventChannel(messenger, "com.llfbandit.record/eventsRecord/$id").setStreamHandler(null)
    }

    /**
     * The recording's config from the Dart side's map (its record config, with the path for start):
     * defaults as the Dart side has them; AudioFocusManager takes muteAudio, audioManagerMode and
     * speakerphone from the android config.
     */
    private fun config(call: MethodCall): RecordConfig {
        val arguments = call.arguments as Map<*, *>
        val android = arguments["androidConfig"] as Map<*, *>? ?: emptyMap<Any, Any>()
        // The Dart side's device argument is never read here: device is always null, so recording
        // uses the default input, whereas the public plugin turns a named device into the input to
        // record from.
        return RecordConfig(
            path = if (call.method == "start") arguments["path"] as String? else null,
            encoder = arguments["encoder"] as String? ?: "aacLc",
            bitRate = (arguments["bitRate"] as Number? ?: 128000).toInt(),
            sampleRate = (arguments["sampleRate"] as Number? ?: 44100).toInt(),
            channelCount = (arguments["numChannels"] as Number? ?: 2).toInt(),
            device = null,
            echoCancel = arguments["echoCancel"] == true,
            noiseSuppress = arguments["noiseSuppress"] == true,
            autoGainControl = arguments["autoGain"] == true,
            streamingEnabled = call.method == "startStream",
            muteAudio = android["muteAudio"] == true,
            muteSpeaker = false,
            bufferSize = (arguments["streamBufferSize"] as Number? ?: 0).toInt(),
            speakerphone = android["speakerphone"] == true,
            audioManagerMode = (android["audioManagerMode"] as Number? ?: 0).toInt(),
            pauseModeIndex = (arguments["audioInterruption"] as Number? ?: 1).toInt(),
            sessionId = null,
            rawMap = LinkedHashMap(arguments),
        )
    }
}
