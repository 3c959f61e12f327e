package unnamed;

import java.util.Objects;

import sun.misc.Unsafe;

public abstract class ContinuationImpl extends BaseContinuationImpl {
    private transient Continuation intercepted;
    private final CoroutineContext2 _context;

    /**
     * Takes the context of the given continuation; with a null continuation the context stays null
     * and getContext throws.
     */
    public ContinuationImpl(Continuation continuation) {
        this(continuation, continuation != null ? continuation.getContext() : null);
    }

    @Override
    public CoroutineContext2 getContext() {
        CoroutineContext2 context = this._context;
        Objects.requireNonNull(context);
        return context;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        // Nothing to release if interception never happened or returned this object itself.
        if (!(continuation == null || continuation == this)) {
            Element element = getContext().get(JobKey.KEY);
            if (element == null) {
                throw new NullPointerException();
            }
            Interceptor interceptor = (Interceptor) element;
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            Unsafe unsafe;
            long offset;
            // wait until no other thread holds the reusable continuation
            do {
                unsafe = UnsafeAccess.UNSAFE;
                offset = DispatchedContinuation.REUSABLE_CONTINUATION_OFFSET;
            } while (unsafe.getObjectVolatile(dispatchedContinuation, offset) == GeneralHelpers.reusableClaimedState);
            // Read again after the wait; only a CancellableContinuation in the slot needs
            // detaching.
            Object obj = unsafe.getObjectVolatile(dispatchedContinuation, offset);
            CancellableContinuation cancellableContinuation = obj instanceof CancellableContinuation ? (CancellableContinuation) obj : null;
            if (cancellableContinuation != null) {
                cancellableContinuation.detach();
            }
        }
        // Set afterwards so a later intercepted call returns this marker instead of building a new
        // wrapper.
        this.intercepted = ContinuationStates.COMPLETED;
    }

    public final Continuation intercepted() {
        Continuation continuation = this.intercepted;
        // Cached: the wrapper is built at most once per instance.
        if (continuation != null) {
            return continuation;
        }
        Interceptor interceptor = (Interceptor) getContext().get(JobKey.KEY);
        // Without an interceptor the continuation runs as itself.
        if (interceptor != null) {
            continuation = new DispatchedContinuation(interceptor, this);
        } else {
            continuation = this;
        }
        this.intercepted = continuation;
        return continuation;
    }

    public ContinuationImpl(Continuation continuation, CoroutineContext2 coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }
}
