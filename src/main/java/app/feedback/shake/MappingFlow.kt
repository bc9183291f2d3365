package app.feedback.shake

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** The upstream flow's values, each passed through MappingFlowCollector for the given flow value. */
internal class MappingFlow(private val upstream: Flow<Any?>, private val flow: Int) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) = upstream.collect(MappingFlowCollector(collector, flow))
}
