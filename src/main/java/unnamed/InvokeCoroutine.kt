@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import androidx.work.impl.constraints.ConstraintsState.ConstraintsMet
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3
import kotlinx.coroutines.flow.FlowCollector

/** kotlin's Continuation as the hand-written suspend lambdas of this package take it. */
typealias ContinuationRef = Continuation<Any?>
private typealias ValueCollector = FlowCollector<Any?>

/**
 * The transform that androidx.work's WorkConstraintsTracker.track hands to combine: it emits the
 * first state that is not ConstraintsMet, or ConstraintsMet when there is none.
 */

class InvokeCoroutine(arity: Int, completion: ContinuationRef?) : SuspendLambda(arity, completion),
	Function3<ValueCollector, Array<Any?>, ContinuationRef?, Any?> {
    var invoked = false
    var receiver: ValueCollector? = null
    var arguments: Array<Any?>? = null

    override fun invoke(receiver: ValueCollector, arguments: Array<Any?>, completion: ContinuationRef?): Any? {
        // Each call builds a new coroutine with arity 3, so per-call receiver and arguments never
        // overwrite this instance's state.
        val coroutine = InvokeCoroutine(3, completion)
        coroutine.receiver = receiver
        coroutine.arguments = arguments
        return coroutine.invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(result: Result<Any?>): Any? {
		if(!invoked){
			result.throwOnFailure()
			val receiver = this.receiver
			val values = arguments
			var found: Any? = null
			val n = values!!.size
			var i = 0
			// the first value that is not ConstraintsMet is passed on
			while (i < n) {
				val item = values[i]
				if (item != ConstraintsMet) {
					found = item; break
				}
				++i
			}
			// An empty array, or one holding only ConstraintsMet, passes ConstraintsMet itself.
			val selected = found ?: ConstraintsMet
			// Set before collect so a later resume takes the else branch and only checks the
			// result.
			invoked = true
			val outcome = receiver!!::emit.startCoroutineUninterceptedOrReturn(selected, this)
			if (outcome === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
		} else {
			if(!invoked) {
				throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
				return null
			}
			result.throwOnFailure()
		}
        return Unit
	}
}
