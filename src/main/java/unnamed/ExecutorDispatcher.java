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

/**
 * Dispatches through a plain Executor. equals and hashCode use the executor's identity, so two
 * dispatchers over one executor are equal.
 */
public final class ExecutorDispatcher extends n10 implements cu {
    public final Executor executor;

    public ExecutorDispatcher(Executor executor) {
        this.executor = executor;
        Method cachedMethod = vl.a;
        try {
            // Only a ScheduledThreadPoolExecutor gets vl.a invoked with TRUE. Any failure,
            // including a null cast result, is swallowed so construction never throws.
            if (!(executor instanceof ScheduledThreadPoolExecutor)) {
                executor = null;
            }
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = (ScheduledThreadPoolExecutor) executor;
            if (scheduledThreadPoolExecutor != null) {
                Method removeOnCancelMethod = vl.a;
                if (removeOnCancelMethod != null) {
                    removeOnCancelMethod.invoke(scheduledThreadPoolExecutor, Boolean.TRUE);
                }
            }
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void C(vn context, Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // On rejection the job under wy.t in the context, if any, is cancelled, and the
            // runnable is still handed to cs.h rather than dropped.
            CancellationException cancellationException = new CancellationException("The task was rejected");
            cancellationException.initCause(e);
            tg0 job = (tg0) context.n(wy.t);
            if (job != null) {
                job.c(cancellationException);
            }
            at ignored = xv.a;
            cs.h.C(context, runnable);
        }
    }

    @Override
    public final void close() {
        Executor executor = this.executor;
        ExecutorService executorService;
        // Only an ExecutorService is shut down, and shutdown does not wait for running tasks.
        // Other executors are left untouched.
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
    public final void d(long timeMillis, vg continuation) {
        ScheduledFuture scheduledFuture;
        Executor executor = this.executor;
        ScheduledFuture pendingFuture = null;
        // Delayed resumption needs a ScheduledExecutorService. If the executor is not one, or
        // scheduling is rejected, rr.p takes over the delay.
        if (!(executor instanceof ScheduledExecutorService)) {
            executor = null;
        }
        ScheduledExecutorService scheduledExecutorService = (ScheduledExecutorService) executor;
        if (scheduledExecutorService != null) {
            z80 resumeTask = new z80(this, continuation, (byte) 9);
            vn context = continuation.j;
            try {
                pendingFuture = scheduledExecutorService.schedule(resumeTask, timeMillis, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                CancellationException cancellationException = new CancellationException("The task was rejected");
                cancellationException.initCause(e);
                tg0 job = (tg0) context.n(wy.t);
                if (job != null) {
                    job.c(cancellationException);
                }
            }
            scheduledFuture = pendingFuture;
        } else {
            scheduledFuture = null;
        }
        if (scheduledFuture != null) {
            // The pending future is tied to the continuation through rg.
            continuation.y(new rg(scheduledFuture, (byte) 0));
        } else {
            rr.p.d(timeMillis, continuation);
        }
    }

    @Override
    public final boolean equals(Object other) {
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
