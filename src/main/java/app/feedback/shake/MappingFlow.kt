package app.feedback.shake

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The upstream flow's values, each passed through MappingFlowCollector for the given mode. */
internal class MappingFlow(private val upstream: Flow<Any?>, private val mode: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = upstream.collect(MappingFlowCollector(collector, mode))
}
