package unnamed;

public abstract class RestrictedSuspendContinuation extends BaseContinuationImpl {
    public RestrictedSuspendContinuation(Continuation completion) {
        super(completion);
        // Rejects a completion with any non-empty context, so getContext can always report the
        // empty one.
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
            Body.throwIllegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final CoroutineContext2 getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
