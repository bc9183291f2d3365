package core

/** The analytics SDK's modules, as the application registers them. */
enum class ModuleType {
    ANALYTICS, CRASHES, FEEDBACK, SCREENRECORDER, APPUPDATES, APPRATING, REMOTECONFIG, CROSSPROMOTION, LOG, PUSHNOTIFICATION
}
