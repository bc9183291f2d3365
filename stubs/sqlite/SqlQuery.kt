/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package sqlite

import androidx.sqlite.db.SupportSQLiteProgram

interface SqlQuery {
    fun getSql(): String
    fun bindTo(statement: SupportSQLiteProgram)
}
