package updates

/** An action on the update prompt, reported under its key. */
interface UpdateStats {
    val key: String
}
