/*
 * Stand-in (README: Stand-ins): the preferences store library's internal data states, as
 * MappingFlowCollector names them. Nothing that the app's jobs run reaches them.
 */
package app.store

abstract class DataStoreState
class DataState(val value: Any?) : DataStoreState()
class FinalState(val error: Throwable) : DataStoreState()
object UninitializedState : DataStoreState()
class ReadExceptionState(val error: Throwable) : DataStoreState()
