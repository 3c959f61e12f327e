/*
 * Continuation for a suspended Flow.collect on owner. On resume it stores the result, marks label,
 * and calls collect again with itself.
 */
package unnamed;

import kotlinx.coroutines.flow.Flow;

public final class FlowContinuation extends ContinuationImpl {
    public final Flow owner;
    public Object result;
    public int label;

    public FlowContinuation(Flow owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
