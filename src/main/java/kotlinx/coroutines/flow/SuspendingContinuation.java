package kotlinx.coroutines.flow;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Job;

import unnamed.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public Job collectorJob;
    public FlowCollector collector;
    public StateFlowSlot slot;
    public Object savedFirst;
    public Object savedSecond;
    public Object result;
    public int label;
    public final StateFlowImpl stateFlow;

    public SuspendingContinuation(StateFlowImpl stateFlow, Continuation continuation) {
        super(continuation);
        this.stateFlow = stateFlow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // mark the continuation as resumed
        this.label |= Integer.MIN_VALUE;
        // collect's answer is passed on: its result when it finished, or the suspended marker.
        return this.stateFlow.collect(null, this);
    }
}
