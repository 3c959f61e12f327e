/*
 * Base for continuations that must run without any coroutine context. It always reports an empty
 * context and rejects a completion that carries any other context.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.jvm.internal.Intrinsics;

public abstract class RestrictedSuspendContinuation extends BaseContinuationImpl {
    public RestrictedSuspendContinuation(Continuation completion) {
        super(completion);
        // A null completion is allowed; a completion with any non-empty context raises
        // IllegalArgumentException.
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
            Intrinsics.throwIllegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
