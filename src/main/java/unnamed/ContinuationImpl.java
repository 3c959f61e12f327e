/*
 * A base continuation that carries a coroutine context and caches the continuation wrapped by the
 * context's dispatcher. On first use, intercepted() builds that wrapper: a DispatchedContinuation
 * when the context has an interceptor, or this object itself otherwise. It returns the cached
 * value afterwards. releaseIntercepted() undoes this by waiting out any claim on a real wrapper's
 * reusable continuation and detaching a cancellable one. It then stores the CompletedContinuation
 * marker, which later intercepted() calls return instead of building a new wrapper.
 */
package unnamed;

import java.util.Objects;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.CoroutineContext.Element;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.DispatchedContinuation;
import kotlinx.coroutines.internal.DispatchedContinuationKt;

import sun.misc.Unsafe;

public abstract class ContinuationImpl extends BaseContinuationImpl {
    private transient Continuation intercepted;
    private final CoroutineContext _context;

    public ContinuationImpl(Continuation continuation) {
        this(continuation, continuation != null ? continuation.getContext() : null);
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext context = this._context;
        // A context built from a null continuation is null, and reading it fails here with
        // NullPointerException.
        Objects.requireNonNull(context);
        return context;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation continuation = this.intercepted;
        // No wrapper, or a wrapper that is this object, needs no release, but the marker below is
        // still stored.
        if (!(continuation == null || continuation == this)) {
            Element element = getContext().get(ContinuationInterceptor.Key);
            if (element == null) {
                throw new NullPointerException();
            }
            CoroutineDispatcher interceptor = (CoroutineDispatcher) element;
            DispatchedContinuation dispatchedContinuation = (DispatchedContinuation) continuation;
            Unsafe unsafe;
            long offset;
            // wait until no other thread holds the reusable continuation
            do {
                unsafe = UnsafeAccess.UNSAFE;
                offset = UnsafeAccess.REUSABLE_CONTINUATION_OFFSET;
            } while (unsafe.getObjectVolatile(dispatchedContinuation, offset) == DispatchedContinuationKt.REUSABLE_CLAIMED);
            // Read again after the claim ends; only a CancellableContinuationImpl is detached, and
            // other values are ignored.
            Object reusableContinuation = unsafe.getObjectVolatile(dispatchedContinuation, offset);
            CancellableContinuationImpl cancellableContinuation = reusableContinuation instanceof CancellableContinuationImpl ? (CancellableContinuationImpl) reusableContinuation : null;
            if (cancellableContinuation != null) {
                cancellableContinuation.detachChild$kotlinx_coroutines_core();
            }
        }
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public final Continuation intercepted() {
        Continuation continuation = this.intercepted;
        if (continuation != null) {
            return continuation;
        }
        // The interceptor is cast to CoroutineDispatcher, so any other interceptor type fails with
        // ClassCastException.
        CoroutineDispatcher interceptor = (CoroutineDispatcher) getContext().get(ContinuationInterceptor.Key);
        if (interceptor != null) {
            continuation = new DispatchedContinuation(interceptor, this);
        } else {
            continuation = this;
        }
        this.intercepted = continuation;
        return continuation;
    }

    public ContinuationImpl(Continuation continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }
}
