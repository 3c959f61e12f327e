/*
 * Implements a flow whose mode byte picks the behaviour. Mode 0 runs the payload as a flow-builder
 * block against a SafeCollector bound to the collecting coroutine's context. Any other mode treats
 * the payload as an array of flows and combines their values through the library's internal
 * combineInternal, which the file-level suppression makes reachable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import java.io.Serializable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.internal.combineInternal

class FlowBuilder(
    private val payload: Serializable,
    private val mode: Byte,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        when (mode) {
            0.toByte() -> {
                // Runs the flow block through a context-checking collector
                val wrapper = SafeCollector(collector, currentCoroutineContext())
                try {
                    @Suppress("UNCHECKED_CAST")
                    (payload as suspend FlowCollector<Any?>.() -> Unit).invoke(wrapper)
                } finally {
                    // Runs in finally, so the wrapper is released even when the block throws.
                    wrapper.releaseIntercepted()
                }
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val ops = payload as Array<Flow<Any?>>
                // Combines the latest values of all flows
                collector.combineInternal(ops, { arrayOfNulls(ops.size) }, InvokeCoroutine(3, null) as suspend FlowCollector<Any?>.(Array<Any?>) -> Unit)
            }
        }
    }
}
