/*
 * Stand-in (README: Stand-ins): androidx core's accessibility node providers (by API level).
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package accessibility

class NodeProviderApi26(val owner: Any)

class NodeProviderLegacy(val owner: Any)
