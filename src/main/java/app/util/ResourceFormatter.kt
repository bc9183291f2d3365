package app.util

object ResourceFormatter {
    /** The backend's name of a stats kind: 1 crashes, otherwise non-fatals. */
    fun nameOf(kind: Int) = if (kind == 1) "crash" else "nonfatal"
}
