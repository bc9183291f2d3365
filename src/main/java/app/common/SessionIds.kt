package app.common

import android.content.Context
import java.util.UUID

/** A new id for a user session row. */
fun Context.createSessionId(): String = UUID.randomUUID().toString()
