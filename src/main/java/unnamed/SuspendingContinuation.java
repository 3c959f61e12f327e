package unnamed;

public final class SuspendingContinuation extends ContinuationImpl {
    public ConditionJob breakCond;
    public ValueCollector breakCondValue;
    public StateMachine dispatcher;
    public Object savedFirst;
    public Object savedSecond;
    public Object result;
    public int label;
    public final StateStore store;

    public SuspendingContinuation(StateStore suspendHelpers, Continuation continuation) {
        super(continuation);
        this.store = suspendHelpers;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // mark the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        this.store.process(null, this);
        // Always reports suspended here, whatever process did.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
