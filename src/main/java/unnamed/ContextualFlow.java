package unnamed;

public final class ContextualFlow extends BufferedFlow {
    public final Flow upstream;

    public ContextualFlow(Flow flow, CoroutineContext2 context, int capacity, OverflowPolicy overflow) {
        super(context, capacity, overflow);
        this.upstream = flow;
    }


    /**
     * This returns COROUTINE_SUSPENDED when collection suspends and Unit otherwise. The upstream's
     * own return value is never passed on.
     */
    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // The direct paths are tried only for capacity -3. Any other capacity goes through the
        // buffered collection in the superclass.
        if (this.capacity == -3) {
            CoroutineContext2 context = continuation.getContext();

            // Combine the collector's context with the context of this flow
            CoroutineContext2 coroutineContext3;
            // The result of folding this flow's context decides whether the merge uses plus or
            // foldCopies.
            if (!(Boolean) this.context.fold(Boolean.FALSE, new ContextFoldOperation((byte) 2))) {
                coroutineContext3 = context.plus(this.context);
            } else {
                coroutineContext3 = ContextCopies.foldCopies(context, this.context, false);
            }

            // When the merged context adds nothing, the upstream is collected directly in the
            // caller's coroutine.
            if (Objects2.areEqual(coroutineContext3, context)) {
                Object pausableCoroutine = this.upstream.collect(flowCollector, continuation);
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                Unit unit = Unit.INSTANCE;
                if (pausableCoroutine != coroutineSingletons) {
                    pausableCoroutine = unit;
                }
                return pausableCoroutine == coroutineSingletons ? pausableCoroutine : unit;
            } else if (Objects2.areEqual(coroutineContext3.get(JobKey.KEY), context.get(JobKey.KEY))) {
                CoroutineContext2 context2 = continuation.getContext();
                FlowCollector collector = !(flowCollector instanceof FlowCollectorBridge) ? !(flowCollector instanceof NoOpCollector) ? new FlowCollectCoroutine(flowCollector, context2) : flowCollector : flowCollector;
                FlowBlock flowBlock = new FlowBlock(this, null, (byte) 2);


                Object pausableCoroutine = ReleaseWakeLock.withContextUndispatched(coroutineContext3, collector, DownloadResult.threadContextElements(coroutineContext3), flowBlock, continuation);

                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                Unit unit2 = Unit.INSTANCE;
                if (pausableCoroutine != coroutineSingletons2) {
                    pausableCoroutine = unit2;
                }
                return pausableCoroutine == coroutineSingletons2 ? pausableCoroutine : unit2;
            }
        }
        Object pausableCoroutine2 = super.collect(flowCollector, continuation);
        CoroutineSingletons coroutineSingletons3 = CoroutineSingletons.COROUTINE_SUSPENDED;
        Unit unit3 = Unit.INSTANCE;


        if (pausableCoroutine2 != coroutineSingletons3) {
            pausableCoroutine2 = unit3;
        }
        return pausableCoroutine2 == coroutineSingletons3 ? pausableCoroutine2 : unit3;

    }


    @Override
    public final Object emit(ProducerChannelScope scope, Continuation continuation) {
        FlowCollectorBridge flowCollectorBridge = new FlowCollectorBridge(scope);
        Object pausableCoroutine = this.upstream.collect(flowCollectorBridge, continuation);
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        Unit unit = Unit.INSTANCE;
        if (pausableCoroutine != coroutineSingletons) {
            pausableCoroutine = unit;
        }
        return pausableCoroutine == coroutineSingletons ? pausableCoroutine : unit;
    }


    @Override
    public final BufferedFlow create(CoroutineContext2 context, int capacity, OverflowPolicy overflow) {
        return new ContextualFlow(this.upstream, context, capacity, overflow);
    }


    @Override
    public final String toString() {
        return this.upstream + " -> " + super.toString();
    }
}
