/*
 * Wraps user properties in a map that keeps their insertion order.
 */
package app.listener

data class ZennonixUserProperty(val properties: LinkedHashMap<String, Any>)
