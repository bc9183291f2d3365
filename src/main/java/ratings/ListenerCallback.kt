package ratings

/** The in-app rating module's mark in CustomEventTracker's listeners: each counts events for the rating criteria. */
class ListenerCallback
