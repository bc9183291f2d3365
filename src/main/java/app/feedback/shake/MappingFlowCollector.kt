/*
 * Wraps a downstream collector and decides per mode what reaches it; in the unwrapping mode each
 * value must be a DataStoreState.
 */
package app.feedback.shake

import app.store.DataState
import app.store.DataStoreState
import app.store.FinalState
import app.store.ReadExceptionState
import app.store.UninitializedState

import kotlin.NoWhenBranchMatchedException

import kotlinx.coroutines.flow.FlowCollector

/**
 * The mode picks the mapping: 0 and 1 drop every value, any other value unwraps a
 * DataStoreState.
 */
internal class MappingFlowCollector(
    private val downstream: FlowCollector<Any?>,
    private val mode: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (mode) {
            0 -> {}
            1 -> {}
            else -> {
                // A value that is not a DataStoreState throws ClassCastException here. Only a
                // DataState passes its value on; FinalState rethrows its stored error, and the
                // other two known states fail with IllegalStateException.
                val result = value as DataStoreState
                when (result) {
                    is FinalState -> throw result.error
                    is DataState -> downstream.emit(result.value)
                    is UninitializedState, is ReadExceptionState ->
                        throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
