package unnamed

class UnfinishedWorkChecker(arity: Int, completion: ContinuationRef?) : SuspendLambdaBase(arity, completion), ConfigTag {

  var cause: Throwable? = null
  var attempt: Long = 0

  var started = false

  override fun invokeSuspend(result: Any?): Any? {
    if (!started) {
      ResultChecks.throwOnFailure(result)
      val cause = this.cause
      val attempt = this.attempt
      Logger2.get()!!.error(RetryConfig.TAG, "Cannot check for unfinished work", cause)
      // wait 30 s per attempt, capped at the maximum delay
      val min = Math.min(attempt * 30000L, RetryConfig.MAX_DELAY)
      // Set before the delay so the resume returns true after checking the result.
      started = true
      val outcome = Delay2.delay(min, this)
      if (outcome === CoroutineSignals.COROUTINE_SUSPENDED) return CoroutineSignals.COROUTINE_SUSPENDED
    } else {
      if (!started) {
        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
        return null
      }
      ResultChecks.throwOnFailure(result)
    }
    return true
  }
}
