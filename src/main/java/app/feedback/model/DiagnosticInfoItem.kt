package app.feedback.model

/** One line of the logs or diagnostics list; a heading starts a diagnostics group. */
data class DiagnosticInfoItem(val log: String, val isHeading: Boolean)
