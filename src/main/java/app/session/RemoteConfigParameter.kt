package app.session

/** A remote config parameter: its default value and its value per condition id. */
internal class RemoteConfigParameter {
    lateinit var paramId: String
    lateinit var paramName: String
    lateinit var defaultValue: String
    lateinit var conditions: HashMap<String, String>
}
