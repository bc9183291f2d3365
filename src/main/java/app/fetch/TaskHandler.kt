package app.fetch

/** Takes a value handed on by [MediaFetchTask] (its kind 0). */
interface TaskHandler {
    fun handle(arg: Int)
}
