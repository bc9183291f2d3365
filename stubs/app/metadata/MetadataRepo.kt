/*
 * The glyph metadata index built from a typeface and its metadata list: EncryptedKeyStore's
 * (Typeface, MetadataListTable) role, under the name DispatchRunnable uses.
 */
package app.metadata

typealias MetadataRepo = app.deviceinfo.EncryptedKeyStore
