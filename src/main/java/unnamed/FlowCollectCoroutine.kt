@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

/** The block that Room's createFlow runs on the connection for each set of changed tables. */
private typealias SuspendBlock = (SQLiteConnection) -> Any?
/** The block of either mode: a [SuspendBlock] or a [FlowCollectCoroutine.EmitBlock]. */
private typealias ModeBlock = Any

// Mode 0 runs the block on each value and passes its result on;
// mode 1 hands each value on within the given context.
class FlowCollectCoroutine : CompiledFlowCollector {

  val mode: Byte
  val context: Any?
  val state: Any?
  val body: ModeBlock

  constructor(collector: CompiledFlowCollector, database: RoomDatabase, block: SuspendBlock) {
    mode = 0.toByte()
    context = collector
    state = database
    body = block
  }

  constructor(downstream: CompiledFlowCollector, newContext: CoroutineContext) {
    mode = 1.toByte()
    context = newContext
    state = threadContextElements(newContext)
    body = EmitBlock(downstream, null, 12.toByte())
  }

  override fun collect(value: Any?, continuation: ContinuationRef?): Any? {
    val done: Any? = Unit
    val suspended = CoroutineSingletons.COROUTINE_SUSPENDED

    when (mode.toInt()) {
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
        val collector: CompiledFlowCollector?
        if (resumeLabel != 0) {
          if (resumeLabel != 1) {
            if (resumeLabel == 2) {
              ResultChecks.throwOnFailure(result)
              return done
            }
            // Only labels 0, 1 and 2 are valid states.
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            return null
          }
          collector = frame.collector
          ResultChecks.throwOnFailure(result)
        } else {
          ResultChecks.throwOnFailure(result)
          collector = context as CompiledFlowCollector
          // The value must be a Set, or this cast throws.
          val set = value as Set<*>
          val database = state as RoomDatabase
          val block = body as SuspendBlock
          // The collector is stored so a resume at label 1 can still reach it after the block
          // suspends.
          frame.collector = collector
          frame.label = 1
          result = CoroutineCalls.call(frame, block, database, true)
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
        val outcome = ContextCalls.runInContext(context as CoroutineContext, value, state, body as EmitBlock, continuation)
        // Any result other than suspension becomes Unit.
        return if (outcome === suspended) outcome else done
      }
    }
  }

  /** The frame of a mode-0 collect that suspended: its resume runs collect again with the flag bit set. */
  private class ResumeState(private val owner: FlowCollectCoroutine, completion: ContinuationRef?) : ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0
    var collector: CompiledFlowCollector? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
      this.result = result.value
      label = label or Int.MIN_VALUE
      return owner.collect(null, this)
    }
  }

  /** Mode 1's emit block: hands each value to the downstream collector. */
  private class EmitBlock(private val downstream: FlowCollector<Any?>, completion: ContinuationRef?, kind: Byte) :
    suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) = downstream.emit(value)
  }

  private object ResultChecks {
    /** Throws the exception that a failed resume carries. */
    fun throwOnFailure(result: Any?) = Result<Any?>(result).throwOnFailure()
  }

  private object CoroutineCalls {
    /** Runs Room's performSuspending for [database] on the caller's frame. */
    fun call(frame: ContinuationRef, block: SuspendBlock, database: RoomDatabase, readOnly: Boolean): Any? {
      val perform: suspend () -> Any? = { performSuspending(database, readOnly, false, block) }
      return perform.startCoroutineUninterceptedOrReturn(frame)
    }
  }

  private object ContextCalls {
    /** Emits [value] through [body] in [context], undispatched, on the caller's continuation. */
    fun runInContext(context: CoroutineContext, value: Any?, state: Any?, body: EmitBlock, continuation: ContinuationRef?): Any? {
      val run: suspend () -> Any? = { withContextUndispatched(context, value, state!!, body) }
      return run.startCoroutineUninterceptedOrReturn(continuation!!)
    }
  }
}
