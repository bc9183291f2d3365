/*
 * Stand-in for the plugin registrant that Flutter's tool generates for the app (README: Stand-ins):
 * it attaches the app's Flutter plugins to the engine; FlutterFragmentActivity's
 * configureFlutterEngine calls it.
 */
package io.flutter.plugins

import com.llfbandit.record.RecordPlugin
import io.flutter.embedding.engine.FlutterEngine

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(RecordPlugin())
    }
}
