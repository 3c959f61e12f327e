@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import androidx.work.Logger
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.delay

/**
 * The retryWhen block of androidx.work's UnfinishedWorkListener: it logs the failure, waits 30 s per
 * attempt (at most an hour) and asks for a retry.
 */
class UnfinishedWorkChecker(arity: Int, completion: ContinuationRef?) : SuspendLambda(arity, completion), ConfigTag {

  var cause: Throwable? = null
  var attempt: Long = 0

  var started = false

  override fun invokeSuspend(result: Result<Any?>): Any? {
    if (!started) {
      result.throwOnFailure()
      val cause = this.cause
      val attempt = this.attempt
      Logger.get()!!.error(Logger.tagWithPrefix("UnfinishedWorkListener"), "Cannot check for unfinished work", cause!!)
      // wait 30 s per attempt, capped at the maximum delay
      val delayMs = Math.min(attempt * 30000L, TimeUnit.HOURS.toMillis(1))
      // Set before the delay so the resume returns true after checking the result.
      started = true
      val delayFor: suspend (Long) -> Unit = ::delay
      val outcome = delayFor.startCoroutineUninterceptedOrReturn(delayMs, this)
      if (outcome === CoroutineSingletons.COROUTINE_SUSPENDED) return CoroutineSingletons.COROUTINE_SUSPENDED
    } else {
      if (!started) {
        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        return null
      }
      result.throwOnFailure()
    }
    return true
  }
}
