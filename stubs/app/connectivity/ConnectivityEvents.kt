/*
 * Stand-in (README: Stand-ins): a library internal DispatchRunnable runs under this name, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package app.connectivity

import io.flutter.plugin.common.EventChannel

class ConnectivityEvents(val eventSink: EventChannel.EventSink, val connectivity: Connectivity)

class Connectivity(val manager: Any)
