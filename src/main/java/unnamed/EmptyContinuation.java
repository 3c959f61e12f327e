/*
 * A Continuation whose behaviour is fixed by kind. ALREADY_COMPLETE, kind 0, throws
 * IllegalStateException from getContext and resumeWith. Every other kind, such as EMPTY_CONTEXT,
 * reports the empty coroutine context and ignores resumed results.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {
    public final byte kind;

    public static final EmptyContinuation ALREADY_COMPLETE = new EmptyContinuation((byte) 0);
    public static final EmptyContinuation EMPTY_CONTEXT = new EmptyContinuation((byte) 1);

    public EmptyContinuation(byte kind) {
        this.kind = kind;
    }

    private final void ignore(final Object result) {

    }


    @Override
    public final CoroutineContext getContext() {
        switch (kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
            default:
                return EmptyCoroutineContext.INSTANCE;
        }
    }

    @Override
    public final void resumeWith(Object result) {
        // For kinds other than 0, the result is dropped without any effect.
        switch (kind) {
            case 0:
                throw new IllegalStateException("This continuation is already complete");
        }
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 0:
                return "This continuation is already complete";
            default:
                return super.toString();
        }
    }
}
