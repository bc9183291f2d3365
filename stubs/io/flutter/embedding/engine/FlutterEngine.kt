/*
 * Stand-in for the Flutter engine (README: Stand-ins): it holds the Dart executor whose messenger
 * carries the platform channels, and the registry its plugins are attached through. No Dart VM runs.
 */
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry

class FlutterEngine(val context: Context) {
    val dartExecutor = DartExecutor()
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))
}
