/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it. SqlStatement is the SQLite support library's program (the bindable statement).
 */
package sqlite

typealias SqlStatement = androidx.sqlite.db.SupportSQLiteProgram

interface SqlQuery {
    fun getSql(): String
    fun bindTo(statement: SqlStatement)
}
