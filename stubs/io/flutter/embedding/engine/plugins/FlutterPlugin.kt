/*
 * Stand-in for the Flutter engine (README: Stand-ins): the plugin interface, attached to an engine
 * with a binding that carries the engine's messenger and the application context, and the
 * registry of an engine's plugins.
 */
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)

    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}

/** An engine's plugins: [add] attaches a plugin to the engine through the binding. */
class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    fun add(plugin: FlutterPlugin) = plugin.onAttachedToEngine(binding)
}
