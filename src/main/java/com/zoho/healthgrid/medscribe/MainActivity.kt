/*
 * Hosts the Flutter UI and binds one native handler to each named platform channel, so Dart calls
 * reach SSO, WMS, analytics, clipboard, upload-service, screenshot-protection and splash code.
 * Window setup and touch filtering happen around onCreate. When screenProtectionEnabled is true,
 * focus changes move between two states. Losing focus adds one full-window overlay and keeps
 * FLAG_SECURE. Regaining focus sets FLAG_SECURE again and removes the overlay. protectionOverlay
 * is the state shared by these two branches.
 */
package com.zoho.healthgrid.medscribe

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import app.zennonix.flutter.ZennonixMethodHandler
import app.zennonix.flutter.ClipboardHandler
import app.zennonix.flutter.MultiHandler
import app.zennonix.flutter.SplashExitListener
import app.zennonix.flutter.SsoMethodChannelHandler
import app.zennonix.flutter.UploadServiceHandler
import app.zennonix.flutter.WmsPlugin

import G4.DispatchHandler

import display.WindowSetup

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * Hosts the Flutter engine and wires its platform channels.
 */
class MainActivity : FlutterFragmentActivity() {

    /** Whether screenshot protection is enabled */
    var screenProtectionEnabled: Boolean = false

    /** Overlay that covers the content while the window is unfocused */
    @JvmField var protectionOverlay: View? = null

    /**
     * Each channel name must match the name the Dart side opens. Registering another handler on
     * the same name with this messenger would replace the one set here.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        
        // SSO platform channel
        MethodChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/zoho_sso"
        ).setMethodCallHandler(SsoMethodChannelHandler(this))

        // WMS method and event channels share one handler
        val wmsPlugin = WmsPlugin(this)

        MethodChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/wms"
        ).setMethodCallHandler(wmsPlugin)

        // As stream handler, the plugin receives the listen and cancel calls for this events
        // channel, apart from the method calls it takes on the wms channel.
        EventChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/wms_events"
        ).setStreamHandler(wmsPlugin)

        // Zennonix channel
        MethodChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/zennonix"
        ).setMethodCallHandler(ZennonixMethodHandler(this))

        // Secure clipboard
        MethodChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/secure_clipboard"
        ).setMethodCallHandler(ClipboardHandler(this))

        // Background upload foreground service
        MethodChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/upload_service"
        ).setMethodCallHandler(UploadServiceHandler(this))

        // Screenshot protection
        MethodChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/screenshot_protection"
        ).setMethodCallHandler(MultiHandler(this, 0))

        // Splash screen channel
        MethodChannel(
                messenger,
                "com.zoho.healthgrid.medscribe/splash"
        ).setMethodCallHandler(DispatchHandler(17))
    }

    /**
     * Only the splash exit listener, WindowSetup and touch filtering are added to the superclass's
     * startup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Install the splash exit listener before super.onCreate
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The splashScreen API exists only from Android 12 (API level S), so older devices
            // skip the listener.
            splashScreen.setOnExitAnimationListener(SplashExitListener())
        }
        WindowSetup.setUp(this)
        super.onCreate(savedInstanceState)

        // The lookup follows super.onCreate so that the content root can be found. With
        // filterTouchesWhenObscured, the view discards touches that arrive while another visible
        // window covers it. A null result skips the setting.
        findViewById<android.view.View>(android.R.id.content)?.filterTouchesWhenObscured = true
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // With protection off, focus changes leave both the window flags and any overlay
        // untouched.
        if (!screenProtectionEnabled) return

        if (!hasFocus) {
            // Lost focus: cover the real content with an overlay
            if (protectionOverlay == null) {
                // An overlay is built only when none is stored, so repeated focus losses never
                // stack overlays.
                val overlay = android.view.View(this)
                // The splash_background drawable becomes the overlay's backdrop instead of the
                // real content.
                overlay.setBackgroundResource(R.drawable.splash_background)
                val rootLayout = window.decorView as android.view.ViewGroup
                // Added last to the decor view with MATCH_PARENT in both directions, so it fills
                // the window and draws over the existing children.
                rootLayout.addView(
                    overlay,
                    android.view.ViewGroup.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                // Kept so the focused branch can find and detach this overlay.
                protectionOverlay = overlay
            }
            // Keep FLAG_SECURE while unfocused
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        } else {
            // Regained focus: re-apply FLAG_SECURE and remove the overlay
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            // Detaches only when the overlay still has a ViewGroup parent. A null parent skips the
            // removal.
            protectionOverlay?.let { overlay ->
                (overlay.parent as? android.view.ViewGroup)?.removeView(overlay)
            }
            // Cleared so that the next focus loss builds a fresh overlay.
            protectionOverlay = null
        }
    }
}
