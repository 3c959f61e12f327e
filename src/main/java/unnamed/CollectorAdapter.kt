/*
 * Pushes each value a flow emits into a shared channel, tagged with this collector's slot, and
 * then gives up the thread before emit returns. The yield works through a continuation's
 * dispatcher and internal fields, which the suppressions at the top let this file reach.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MODE_CANCELLABLE
import kotlinx.coroutines.YieldContext
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.internal.DispatchedContinuation

/**
 * Collector that sends each value, tagged with [slot], to [upstream] and then
 * yields so that other coroutines get a chance to run.
 */
class CollectorAdapter<T>(
    private val upstream: SendChannel<IndexedValue<T>>,
    private val slot: Int,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // send suspends while the channel has no room, so a slow receiver slows the flow; a closed
        // channel makes it throw.
        upstream.send(IndexedValue(slot, value))
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            val context = continuation.context
            // Throws CancellationException if the job was cancelled, even after the value was
            // sent.
            context.ensureActive()
            val dispatched = continuation.intercepted() as? DispatchedContinuation<Unit>
            // Without a dispatcher to requeue on, returning Unit ends emit without suspending.
            if (dispatched == null) {
                Unit
            } else {
                val dispatcher = dispatched.dispatcher
                if (dispatcher.isDispatchNeeded(context)) {
                    // _state is the value the coroutine resumes with; cancellable mode resumes it
                    // with an exception if it is cancelled while queued.
                    dispatched._state = Unit
                    dispatched.resumeMode = MODE_CANCELLABLE
                    dispatcher.dispatchYield(context, dispatched)
                } else {
                    val yieldContext = context.plus(YieldContext())
                    dispatched._state = Unit
                    dispatched.resumeMode = MODE_CANCELLABLE
                    dispatcher.dispatchYield(yieldContext, dispatched)
                }
                // The coroutine continues only when the dispatcher runs the queued continuation.
                CoroutineSingletons.COROUTINE_SUSPENDED
            }
        }
    }
}
