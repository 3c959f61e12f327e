/*
 * A CancellationException that carries the Job it came from and compares by value: two instances
 * are equal when their message, job and cause are equal. A null job is treated as
 * NullSurrogateKt.NULL in equals, hashCode and toString. No stack trace is ever recorded.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.internal.NullSurrogateKt;

public final class JobCancelledException extends CancellationException {
    /**
     * Transient, so a deserialized instance has a null job, which compares as NullSurrogateKt.NULL.
     */
    public final transient Job job;

    public JobCancelledException(String message, Throwable cause, Job job) {
        // The message-only super constructor leaves the cause unset, so initCause can set it once;
        // a null cause is simply not set, and getCause then returns null.
        super(message);
        this.job = job;
        if (cause != null) {
            initCause(cause);
        }
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof JobCancelledException) {
            JobCancelledException exception = (JobCancelledException) other;
            // A missing job compares as NullSurrogateKt.NULL
            Object otherJob = exception.job == null ? NullSurrogateKt.NULL : exception.job;
            Object ownJob = this.job == null ? NullSurrogateKt.NULL : this.job;
            if (Intrinsics.areEqual(exception.getMessage(), getMessage()) && Intrinsics.areEqual(otherJob, ownJob) && Intrinsics.areEqual(exception.getCause(), getCause())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Throwable fillInStackTrace() {
        // The stack trace is replaced with an empty array and nothing is captured, so building one
        // of these stays cheap.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override
    public int hashCode() {
        String message = getMessage();
        // The hash combines the same three fields that equals compares, as (message*31 + job)*31 +
        // cause, with a null cause counting as 0.
        int hash = message.hashCode() * 31;
        Object job = this.job;
        if (job == null) {
            job = NullSurrogateKt.NULL;
        }
        int hash2 = (hash + job.hashCode()) * 31;
        Throwable cause = getCause();
        return hash2 + (cause != null ? cause.hashCode() : 0);
    }

    @Override
    public String toString() {
        Object job = this.job;
        return super.toString() + "; job=" + (job == null ? NullSurrogateKt.NULL : job);
    }
}
