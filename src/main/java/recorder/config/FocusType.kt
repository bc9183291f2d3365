package recorder.config

/** What a recording does about audio focus: nothing, pause on its loss, or also resume on its return. */
enum class FocusType { NONE, PAUSE, PAUSE_RESUME }
