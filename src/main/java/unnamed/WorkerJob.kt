/*
 * Runs a worker and records its outcome: variant 0 just calls runWorker, while any other variant
 * reruns itself as variant 0 in the worker context, maps failures to results and stores the result
 * in a database transaction.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

internal class WorkerJob(
    private val wrapper: WorkerWrapper,
    private val variant: Byte
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        if (variant.toInt() == 0) {
            return wrapper.runWorker()
        }
        val result = try {
            withContext(wrapper.workerContext, WorkerJob(wrapper, 0)) as WorkerResult
        } catch (e: WorkerStoppedException) {
            ResetResult(e.reason)
        } catch (e: CancellationException) {
            FailedResult()
        } catch (e: Throwable) {
            Logger.get().error(WorkerWrapperLog.TAG, "Unexpected error in WorkerWrapper", e)
            FailedResult()
        }
        // Stores the outcome in a single database transaction.
        return wrapper.workDatabase.runInTransaction(BackgroundTask(WorkerResultHandler(result, wrapper), 10))
    }
}
