package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.FlowCollector

/**
 * A flow collector written as the compiled form of emit: [collect] takes the caller's continuation
 * and returns the value or COROUTINE_SUSPENDED.
 */
interface CompiledFlowCollector : FlowCollector<Any?> {
    fun collect(value: Any?, continuation: ContinuationRef?): Any?

    override suspend fun emit(value: Any?) {
        suspendCoroutineUninterceptedOrReturn<Any?> { collect(value, it) }
    }
}
