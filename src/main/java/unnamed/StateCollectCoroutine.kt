package unnamed

import kotlin.coroutines.Continuation

class StateCollectCoroutine(
    continuation: Continuation<Any?>?,
    val callback: a80,
    val source: db1,
    val flag: Boolean,
    val force: Boolean,
) {
    suspend fun invokeSuspend() = run {
        // pending is true only when flag is set and either j() or k() returns false.
        val pending = (!source.j() || !source.k()) && flag
        val collector =
            StateCollector(null, callback, source, pending, force)
        source.p(
            force,
            collector,
        )
    }
}
