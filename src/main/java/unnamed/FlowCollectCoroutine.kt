package unnamed

// Mode 0 runs the block on each value and passes its result on;
// mode 1 hands each value on within the given context.
class FlowCollectCoroutine : ValueCollector {

  val label: Byte
  val context: Any?
  val state: Any?
  val body: ConfigBase

  constructor(collector: ValueCollector, scope: ScopeHandle, block: SuspendBlock) {
    label = 0.toByte()
    context = collector
    state = scope
    body = block
  }

  constructor(downstream: ValueCollector, newContext: CoroutineContext2) {
    label = 1.toByte()
    context = newContext
    state = ContextElements.of(newContext)
    body = StatusCoroutine(downstream, null, 12.toByte())
  }

  override fun collect(value: Any?, continuation: ContinuationRef?): Any? {
    val label = this.label
    val done: Any? = UnitValue.INSTANCE
    val suspended = CoroutineSignals.COROUTINE_SUSPENDED
    val body = this.body
    val state = this.state
    val context = this.context

    when (label.toInt()) {
      0 -> {
        val frame: ResumeState
        // A set high bit marks a resume of this same frame; the bit is cleared and the frame
        // reused, otherwise a new frame wraps the caller's continuation.
        if (continuation is ResumeState && (continuation.label and Int.MIN_VALUE) != 0) {
          frame = continuation
          frame.label = continuation.label - Int.MIN_VALUE
        } else {
          frame = ResumeState(this, continuation)
        }
        var result = frame.result
        val resumeLabel = frame.label
        val collector: ValueCollector?
        if (resumeLabel != 0) {
          if (resumeLabel != 1) {
            if (resumeLabel == 2) {
              ResultChecks.throwOnFailure(result)
              return done
            }
            // Only labels 0, 1 and 2 are valid states.
            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          collector = frame.collector
          ResultChecks.throwOnFailure(result)
        } else {
          ResultChecks.throwOnFailure(result)
          collector = context as ValueCollector
          // The value must be a Set, or this cast throws.
          val set = value as Set<*>
          val scope = state as ScopeHandle
          val block = body as SuspendBlock
          // The collector is stored so a resume at label 1 can still reach it after the block
          // suspends.
          frame.collector = collector
          frame.label = 1
          result = CoroutineCalls.call(frame, block, scope, true)
          if (result === suspended) return suspended
        }
        frame.collector = null
        // A resume at label 2 only checks the result and returns Unit, so the collector is no
        // longer needed.
        frame.label = 2
        if (collector!!.collect(result, frame) !== suspended) return done
        return suspended
      }

      else -> {
        val outcome = ReleaseWakeLock.runInContext(context as CoroutineContext2, value, state, body as StatusCoroutine, continuation)
        // Any result other than suspension becomes Unit.
        return if (outcome === suspended) outcome else done
      }
    }
  }
}
