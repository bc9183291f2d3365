package app.office

import io.flutter.plugin.common.MethodChannel

/** Answers a channel call with a result that comes later: kind 1 a value, kind 2 a map of values. */
class ResultCallback(private val result: MethodChannel.Result, private val kind: Int) {
    fun onResult(value: Any?) = result.success(value)
}
