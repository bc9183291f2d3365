package recorder.config

/** The states the recorder sends on its state stream. */
enum class RecorderState { PAUSE, RECORD, STOP }
