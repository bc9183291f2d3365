/*
 * Removes the splash view as soon as its exit is signalled, so no exit animation plays.
 */
package app.zennonix.flutter

import android.window.SplashScreen
import android.window.SplashScreenView

class SplashExitListener : SplashScreen.OnExitAnimationListener {
    override fun onSplashScreenExit(splashScreenView: SplashScreenView) { splashScreenView.remove() }
}
