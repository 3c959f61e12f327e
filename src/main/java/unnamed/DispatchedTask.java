/*
 * Resumes a suspended coroutine when the task is run, with a success value, a failure, or a
 * cancellation. run() reads the delegate's continuation, installs that coroutine's thread context,
 * and reads the published state with takeState. It splits that state with getExceptionalResult and
 * getSuccessfulResult, and may call handleCancellation before resuming. It restores the thread
 * context afterwards. Subclasses supply the delegate and may override the state hooks.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.CoroutinesInternalError;
import kotlinx.coroutines.DispatchException;
import kotlinx.coroutines.DispatchedTaskKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.UndispatchedCoroutine;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.ThreadContextKt;
import kotlinx.coroutines.scheduling.Task;
import kotlinx.coroutines.scheduling.TasksKt;

/**
 * Task that resumes its delegate continuation with the task's current state when run.
 */
public abstract class DispatchedTask extends Task {
    /**
     * Only MODE_CANCELLABLE and MODE_CANCELLABLE_REUSABLE make run() check the coroutine's Job
     * before resuming.
     */
    public int resumeMode;
    /**
     * The state run() resumes the delegate with; subclasses publish it here, and takeState reads it
     * through FieldOffsets.STATE.
     */
    protected volatile Object _state;
    /**
     * run() casts this to DispatchedContinuation; any other type throws ClassCastException, which
     * ends up in handleFatalException.
     */
    public abstract Continuation getDelegate();

    /**
     * Called just before the continuation is resumed with the cancellation failure; the default
     * does nothing.
     */
    public void handleCancellation(CancellationException cause) {}

    @Override
    public final void run() {
        try {
            // Lets the checked DispatchException be caught below.
            if (false) {
                throw (DispatchException) null;
            }
            Continuation delegate = getDelegate();
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) delegate;

            // countOrElement is the thread-context value that updateThreadContext installs for
            // this resume and restoreThreadContext later undoes.
            ContinuationImpl continuationImpl = (ContinuationImpl) dispatchedContinuation.continuation;
            Object countOrElement = dispatchedContinuation.countOrElement;
            CoroutineContext context = continuationImpl.getContext();

            Object oldValue = ThreadContextKt.updateThreadContext(context, countOrElement);
            // The undispatched-completion bookkeeping is only updated when some thread elements
            // were actually installed.
            UndispatchedCoroutine undispatchedCompletion = oldValue != ThreadContextKt.NO_THREAD_ELEMENTS ? CoroutineContextKt.updateUndispatchedCompletion(continuationImpl, context, oldValue) : null;
            try {
                CoroutineContext currentContext = continuationImpl.getContext();
                Object state = takeState();
                Throwable exception = getExceptionalResult(state);
                // The job is checked only for a non-exceptional state in a cancellable resume mode;
                // other modes resume without looking at cancellation.
                Job job = exception == null && (this.resumeMode == DispatchedTaskKt.MODE_CANCELLABLE || this.resumeMode == DispatchedTaskKt.MODE_CANCELLABLE_REUSABLE) ? (Job) currentContext.get(Job.Key) : null;
                // A job that is no longer active takes priority over a successful state: the
                // coroutine is resumed with its CancellationException instead of the value.
                if (job != null && !job.isActive()) {
                    CancellationException cause = job.getCancellationException();
                    handleCancellation(cause);

                    Object failure = ResultKt.createFailure(cause);
                    continuationImpl.resumeWith(failure);
                } else if (exception != null) {

                    // This branch is reached only when the state carried a cause, so the job was
                    // never looked at.
                    Result.Failure failure = new Result.Failure(exception);
                    continuationImpl.resumeWith(failure);
                } else {
                    continuationImpl.resumeWith(getSuccessfulResult(state));
                }
            } finally {
                // When an undispatched coroutine's clearThreadContext returns false, the context
                // is not restored here.
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    ThreadContextKt.restoreThreadContext(context, oldValue);
                }
            }

        } catch (DispatchException e) {
            // A DispatchException's cause is sent to the coroutine's exception handler instead of
            // being treated as a fatal error.
            Continuation delegate = getDelegate();
            Throwable exception = e.getCause();
            CoroutineExceptionHandlerKt.handleCoroutineException(delegate.getContext(), exception);
        } catch (Throwable throwable) {
            // Any other throwable, including a failed cast above, is wrapped as a
            // CoroutinesInternalError by handleFatalException.
            handleFatalException(throwable);
        }
    }

    public Object takeState() {
        return UnsafeAccess.UNSAFE.getObjectVolatile(this, FieldOffsets.STATE);
    }

    /**
     * Returns the failure cause carried by the given state, or null if there is none.
     */
    public Throwable getExceptionalResult(Object state) {
        HandledFailure handledFailure = state instanceof HandledFailure ? (HandledFailure)state : null;
        return handledFailure != null ? handledFailure.cause : null;
    }

    /**
     * The default passes the state through unchanged; subclasses can override it to unwrap the
     * value.
     */
    public Object getSuccessfulResult(Object state) {
        return state;
    }

    /**
     * The error is reported through the delegate's context, so a failing getDelegate() here would
     * throw out of the catch block.
     */
    public final void handleFatalException(Throwable exception) {
        String message = "Fatal exception in coroutines machinery for " + this + ". " +
                "Please read KDoc to 'handleFatalException' method and report this incident to maintainers";

        CoroutinesInternalError cause = new CoroutinesInternalError(message, exception);
        CoroutineExceptionHandlerKt.handleCoroutineException(getDelegate().getContext(), cause);
    }

    public DispatchedTask(int resumeMode) {
        // The scheduler task starts with submission time 0 and the non-blocking task context.
        super(0L, TasksKt.NonBlockingContext);
        this.resumeMode = resumeMode;
    }
}
