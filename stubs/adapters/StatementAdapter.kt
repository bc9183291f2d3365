/*
 * Stand-in (README: Stand-ins): a library internal KeysetManager names, declared with only the members it calls; nothing that the app's jobs run reaches it.
 */
package adapters

import androidx.room.RoomDatabase

class StatementAdapter(val database: RoomDatabase, val kind: Int, val flag: Boolean)
