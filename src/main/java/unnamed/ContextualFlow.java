/*
 * A channel-backed flow that collects an upstream flow under an extra coroutine context. When
 * capacity is -3, collect tries to avoid a channel. If merging the contexts changes nothing, it
 * collects upstream directly. If the merged context keeps the same Job, it switches to the new
 * context undispatched and runs upstream there. Otherwise it falls back to the superclass's
 * channel machinery, which calls emit to feed upstream values into a producer scope. create builds
 * a new instance around the same upstream.
 */
package unnamed;

public final class ContextualFlow extends ChannelFlow {
    public final Flow upstream;

    public ContextualFlow(Flow flow, CoroutineContext context, int capacity, BufferOverflow overflow) {
        super(context, capacity, overflow);
        this.upstream = flow;
    }


    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        if (this.capacity == -3) {
            CoroutineContext context = continuation.getContext();

            // Combine the collector's context with the context of this flow
            CoroutineContext newContext;
            // The result of this fold chooses between a plain plus, where this flow's elements
            // replace the collector's elements with the same key, and foldCopies.
            if (!(Boolean) this.context.fold(Boolean.FALSE, new ContextFoldOperation((byte) 2))) {
                newContext = context.plus(this.context);
            } else {
                newContext = CoroutineContextKt.foldCopies(context, this.context, false);
            }

            if (Intrinsics.areEqual(newContext, context)) {
                // The context is unchanged, so no switch or channel is needed and upstream writes
                // straight into the caller's collector.
                Object result = this.upstream.collect(flowCollector, continuation);
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                Unit unit = Unit.INSTANCE;
                // COROUTINE_SUSPENDED is passed through so the caller suspends; any other result
                // is normalised to Unit.
                if (result != coroutineSingletons) {
                    result = unit;
                }
                return result == coroutineSingletons ? result : unit;
            } else if (Intrinsics.areEqual(newContext.get(Job.Key), context.get(Job.Key))) {
                // SendingCollector and NopCollector instances are passed through as they are; any
                // other collector is wrapped with the caller's original context.
                FlowCollector collector = !(flowCollector instanceof SendingCollector) ? !(flowCollector instanceof NopCollector) ? new FlowCollectCoroutine(flowCollector, context) : flowCollector : flowCollector;
                FlowBlock flowBlock = new FlowBlock(this, null, (byte) 2);


                // Runs flowBlock in newContext without dispatching, installing that context's
                // thread context elements for the duration.
                Object result = ChannelFlowKt.withContextUndispatched(newContext, collector, ThreadContextKt.threadContextElements(newContext), flowBlock, continuation);

                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                Unit unit = Unit.INSTANCE;
                if (result != coroutineSingletons) {
                    result = unit;
                }
                return result == coroutineSingletons ? result : unit;
            }
        }
        // The superclass path applies the same suspend-or-Unit normalisation as the fast paths
        // above.
        Object result = super.collect(flowCollector, continuation);
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Unit unit = Unit.INSTANCE;


        if (result != coroutineSingletons) {
            result = unit;
        }
        return result == coroutineSingletons ? result : unit;

    }


    @Override
    public final Object emit(ProducerScope scope, Continuation continuation) {
        // Wraps the producer scope so that each upstream value goes to that scope.
        SendingCollector sendingCollector = new SendingCollector(scope);
        Object result = this.upstream.collect(sendingCollector, continuation);
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Unit unit = Unit.INSTANCE;
        if (result != coroutineSingletons) {
            result = unit;
        }
        return result == coroutineSingletons ? result : unit;
    }


    @Override
    public final ChannelFlow create(CoroutineContext context, int capacity, BufferOverflow overflow) {
        // Returns a new instance with the given settings and leaves this one unchanged.
        return new ContextualFlow(this.upstream, context, capacity, overflow);
    }


    @Override
    public final String toString() {
        return this.upstream + " -> " + super.toString();
    }
}
