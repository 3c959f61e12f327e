package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Collector that sends each value, tagged with [slot], to [upstream] and then
 * yields so that other coroutines get a chance to run.
 */
class CollectorAdapter<T>(
    private val upstream: ve,
    private val slot: Int,
) : z40<T> {

    override suspend fun i(value: T) {
        upstream.b(kf0(slot, value))
        // Yield after each send: the continuation is redispatched and this call suspends.
        suspendCoroutineUninterceptedOrReturn<ns1> { continuation ->
            val context = continuation.e()
            da0.d(context)
            val dispatched = aa0.o(continuation) as? tv
            // Without a dispatched continuation there is nothing to redispatch, so it returns at
            // once.
            if (dispatched == null) {
                ns1.a
            } else {
                val dispatcher = dispatched.i
                if (ca0.A(dispatcher, context)) {
                    dispatched.k = ns1.a
                    dispatched.h = 1
                    dispatcher.D(context, dispatched)
                } else {
                    val yieldContext = context.j(c12(c12.g))
                    dispatched.k = ns1.a
                    dispatched.h = 1
                    dispatcher.D(yieldContext, dispatched)
                }
                // The continuation resumes later through the dispatch above.
                go.COROUTINE_SUSPENDED
            }
        }
    }
}
