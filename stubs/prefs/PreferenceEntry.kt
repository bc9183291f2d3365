/*
 * Stand-in (README: Stand-ins): WorkManager's preference row.
 * Declared under the name the code uses, with only the members it calls; nothing that the app's jobs run reaches it.
 */
package prefs

typealias PreferenceEntry = androidx.work.impl.model.Preference
