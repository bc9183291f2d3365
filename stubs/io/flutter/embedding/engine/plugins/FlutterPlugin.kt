/*
 * Stand-in for the Flutter engine (README: Stand-ins): the plugin interface, attached to and
 * detached from an engine with a binding. No plugin is attached here.
 */
package io.flutter.embedding.engine.plugins

interface FlutterPlugin {
    class FlutterPluginBinding

    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)
}
