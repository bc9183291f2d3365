/*
 * Stand-in (README: Stand-ins): the crypto library's serialization function selected by index,
 * as VariantPrefixes names it. Nothing that the app's jobs run reaches it.
 */
package tink.internal

class IndexedFunction(val index: Int)
