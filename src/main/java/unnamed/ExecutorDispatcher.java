/*
 * Adapts a plain Executor into a coroutine dispatcher that also supports delays. dispatch hands
 * each task to the executor, and scheduleResumeAfterDelay uses the executor's own scheduler when
 * it is a ScheduledExecutorService. When the executor rejects work, the coroutine's job is
 * cancelled, and the task still runs elsewhere: Dispatchers.IO for dispatch, DefaultExecutor for
 * delays. close shuts the executor down only when it is an ExecutorService. Two dispatchers are
 * equal only when they wrap the very same executor instance.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ExecutorDispatcher extends ExecutorCoroutineDispatcher implements Delay {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        try {
            // Only a ScheduledThreadPoolExecutor gets setRemoveOnCancelPolicy invoked with TRUE. Any failure,
            // including a null cast result, is swallowed so construction never throws.
            if (!(executor instanceof ScheduledThreadPoolExecutor)) {
                // Only the constructor parameter is cleared here, and the field was already set
                // above. Other executor types therefore cast to null and skip the reflective call,
                // instead of throwing ClassCastException.
                executor = null;
            }
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = (ScheduledThreadPoolExecutor) executor;
            if (scheduledThreadPoolExecutor != null) {
                // With this policy, a cancelled delayed task leaves the pool's work queue at once
                // rather than staying queued until its delay expires. This matters because each
                // delay below schedules a future.
                Method removeOnCancelMethod = ScheduledThreadPoolExecutor.class.getMethod("setRemoveOnCancelPolicy", Boolean.TYPE);
                if (removeOnCancelMethod != null) {
                    removeOnCancelMethod.invoke(scheduledThreadPoolExecutor, Boolean.TRUE);
                }
            }
        } catch (Throwable unused) {
        }
    }

    @Override
    public final Executor getExecutor() {
        return executor;
    }

    @Override
    public final void dispatch(CoroutineContext context, Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // On rejection the job under Job.Key in the context, if any, is cancelled, and the
            // runnable is still handed to Dispatchers.IO rather than dropped.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            Job job = (Job) context.get(Job.Key);
            if (job != null) {
                job.cancel(cancellationException);
            }
            // The same context is passed on, so the runnable still runs even though its job was
            // just cancelled.
            Dispatchers.getIO().dispatch(context, runnable);
        }
    }

    @Override
    public final void close() {
        // For an executor that is not an ExecutorService, close does nothing, and the executor
        // keeps running.
        Executor executor = this.executor;
        ExecutorService executorService;
        if (executor instanceof ExecutorService) {
            executorService = (ExecutorService) executor;
        } else {
            executorService = null;
        }
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    @Override
    public final void scheduleResumeAfterDelay(long timeMillis, CancellableContinuation continuation) {
        ScheduledFuture scheduledFuture;
        Executor executor = this.executor;
        ScheduledFuture pendingFuture = null;
        // Delayed resumption needs a ScheduledExecutorService. If the executor is not one, or
        // scheduling is rejected, DefaultExecutor takes over the delay.
        if (!(executor instanceof ScheduledExecutorService)) {
            executor = null;
        }
        ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) executor;
        if (scheduledExecutorService != null) {
            // Passing this dispatcher lets the continuation resume directly on the scheduler
            // thread, instead of being dispatched to the executor a second time.
            Runnable resumeTask = () -> continuation.resumeUndispatched(this, Unit.INSTANCE);
            CoroutineContext context = continuation.getContext();
            try {
                // If scheduling is rejected, pendingFuture stays null, so the DefaultExecutor
                // fallback below still resumes the continuation after the job has been cancelled.
                pendingFuture = scheduledExecutorService.schedule(resumeTask, timeMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                Job job = (Job) context.get(Job.Key);
                if (job != null) {
                    job.cancel(cancellationException);
                }
            }
            scheduledFuture = pendingFuture;
        } else {
            scheduledFuture = null;
        }
        if (scheduledFuture != null) {
            // The pending future is cancelled when the continuation is cancelled.
            JobKt.cancelFutureOnCancellation(continuation, scheduledFuture);
        } else {
            DefaultExecutor.INSTANCE.scheduleResumeAfterDelay(timeMillis, continuation);
        }
    }

    @Override
    public final Object delay(long time, Continuation continuation) {
        // delay and invokeOnTimeout are not routed to the executor. They use the Delay defaults,
        // so only scheduleResumeAfterDelay follows the executor's scheduler.
        return Delay.DefaultImpls.delay(this, time, continuation);
    }

    @Override
    public final DisposableHandle invokeOnTimeout(long timeMillis, Runnable block, CoroutineContext context) {
        return Delay.DefaultImpls.invokeOnTimeout(this, timeMillis, block, context);
    }

    @Override
    public final boolean equals(Object other) {
        // Executors are compared by reference, not by equals. This matches hashCode's use of
        // identityHashCode.
        return other instanceof ExecutorDispatcher && ((ExecutorDispatcher) other).executor == executor;
    }

    @Override
    public final int hashCode() {
        return System.identityHashCode(executor);
    }

    @Override
    public final String toString() {
        return executor.toString();
    }
}
