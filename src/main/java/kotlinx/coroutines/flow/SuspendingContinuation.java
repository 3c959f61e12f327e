package kotlinx.coroutines.flow;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Job;

import unnamed.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public Job breakCond;
    public FlowCollector breakCondValue;
    public StateFlowSlot dispatcher;
    public Object savedFirst;
    public Object savedSecond;
    public Object result;
    public int label;
    public final StateFlowImpl store;

    public SuspendingContinuation(StateFlowImpl suspendHelpers, Continuation continuation) {
        super(continuation);
        this.store = suspendHelpers;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // mark the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // collect's answer is passed on: its result when it finished, or the suspended marker.
        return this.store.collect(null, this);
    }
}
