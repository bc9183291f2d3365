/*
 * Registers a Flutter plugin whose attach and detach callbacks do nothing, so the engine binding
 * goes unused.
 */
package app.flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin

class FlutterEnginePlugin() : FlutterPlugin {
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        //No Implementation
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        //No Implementation
    }
}
