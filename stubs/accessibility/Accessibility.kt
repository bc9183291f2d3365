/*
 * Stand-in (README: Stand-ins): androidx core's accessibility node info and node providers (by API level).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package accessibility

typealias NodeInfo = androidx.core.view.accessibility.AccessibilityNodeInfoCompat

class NodeProviderApi26(val owner: Any)

class NodeProviderLegacy(val owner: Any)
