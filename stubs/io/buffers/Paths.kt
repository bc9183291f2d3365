/*
 * The I/O library's path and file system (okio), under the names DigestKeyedCache uses.
 */
package io.buffers

typealias D_2 = okio.Path
typealias r_2 = okio.FileSystem
