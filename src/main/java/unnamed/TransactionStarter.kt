/*
 * Runs a Room transaction block on the scope's own dispatcher. It adds a transaction element and
 * binds the database's transaction id thread-local for the duration of the block, then resumes the
 * waiting continuation with the block's result.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import androidx.room.RoomDatabase
import androidx.room.TransactionElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext

class TransactionStarter(
    private val database: RoomDatabase,
    private val continuation: Continuation<Any?>,
    private val transactionBlock: suspend CoroutineScope.() -> Any?,
) { suspend operator fun invoke(scope: CoroutineScope) {
        // The !! throws if the scope's context has no dispatcher.
        val dispatcher = scope.coroutineContext[ContinuationInterceptor]!!
        val context = dispatcher + TransactionElement(dispatcher)
        // Bind the database's thread-local to this context while the block runs.
        val transactionContext = context + database.suspendingTransactionId.asContextElement(System.identityHashCode(context))
        val result = withContext(transactionContext, transactionBlock)
        // The continuation is resumed only if the block completes; an exception from withContext
        // propagates out of invoke instead.
        continuation.resume(result)
    }
}
