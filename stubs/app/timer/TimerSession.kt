/*
 * Stand-in (README: Stand-ins): the WMS client library's session, under the name the plugin uses.
 */
package app.timer

typealias TimerSession = TokenListener
