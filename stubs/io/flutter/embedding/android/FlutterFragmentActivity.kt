/*
 * Stand-in for the Flutter engine's FlutterFragmentActivity (README: Stand-ins). No Dart UI runs
 * here: onCreate makes a FlutterEngine, lets the subclass bind its platform channels on it (the
 * base attaches the app's plugins first, as Flutter's does), and shows a plain empty content view
 * where the Flutter UI would draw.
 */
package io.flutter.embedding.android

import android.os.Bundle
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant

open class FlutterFragmentActivity : FragmentActivity() {

    /** The engine made in onCreate; the Dart side (the start, the tests) reaches the channels through it. */
    var flutterEngine: FlutterEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        configureFlutterEngine(engine)
        setContentView(FrameLayout(this))
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) = GeneratedPluginRegistrant.registerWith(flutterEngine)
}
