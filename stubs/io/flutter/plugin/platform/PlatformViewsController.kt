/*
 * Stand-in for the Flutter engine (README: Stand-ins): the platform views controller, whose b runs a deferred step of it; no platform views exist here.
 */
package io.flutter.plugin.platform

class PlatformViewsController {
    companion object {
        @JvmStatic fun b(controller: PlatformViewsController) {}
    }
}
