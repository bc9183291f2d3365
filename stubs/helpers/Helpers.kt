/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package helpers

import android.graphics.Bitmap
import androidx.sqlite.db.SimpleSQLiteQuery
import sqlite.SqlStatement

object Helpers {
    fun bindArgs(statement: SqlStatement, args: Array<Any?>?) = SimpleSQLiteQuery.bind(statement, args)

    fun allocationByteCount(bitmap: Bitmap) = bitmap.allocationByteCount
}
