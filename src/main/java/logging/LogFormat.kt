package logging

/** A log line: its prefix, its text and its kind. */
object LogFormat {
    fun format(prefix: String, text: String, kind: String): String = "$prefix$text ($kind)"
}
