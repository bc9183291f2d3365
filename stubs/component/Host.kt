/*
 * Stand-in (README: Stand-ins): a library host and its delegate, named by PreviewTask. Declared
 * with only the members the code calls; nothing that the app's jobs run reaches them.
 */
package component

abstract class Host

class HostDelegate(val host: Host)
