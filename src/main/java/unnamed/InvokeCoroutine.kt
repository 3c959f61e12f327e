package unnamed

class InvokeCoroutine(arity: Int, completion: ContinuationRef?) : SuspendLambdaBase(arity, completion),
	TriFunction<ValueCollector, Array<Any?>, ContinuationRef?, Any?> {
    var invoked = false
    var receiver: ValueCollector? = null
    var arguments: Array<Any?>? = null

    override fun create(receiver: ValueCollector, arguments: Array<Any?>, completion: ContinuationRef?): Any? {
        // Each call builds a new coroutine with arity 3, so per-call receiver and arguments never
        // overwrite this instance's state.
        val coroutine = InvokeCoroutine(3, completion)
        coroutine.receiver = receiver
        coroutine.arguments = arguments
        return coroutine.invokeSuspend(UnitValue.INSTANCE)
    }

    override fun invokeSuspend(result: Any?): Any? {
		if(!invoked){
			ResultChecks.throwOnFailure(result)
			val receiver = this.receiver
			val values = arguments
			var found: Any? = null
			val n = values!!.size
			var i = 0
			// the first value that differs from the empty one is passed on
			while (i < n) {
				val item = values[i]
				if (item != EmptyContext.INSTANCE) {
					found = item; break
				}
				++i
			}
			// An empty array, or one holding only EmptyContext, passes EmptyContext itself.
			val selected = found ?: EmptyContext.INSTANCE
			// Set before collect so a later resume takes the else branch and only checks the
			// result.
			invoked = true
			val outcome = receiver!!.collect(selected, this)
			if (outcome === CoroutineSignals.COROUTINE_SUSPENDED) return CoroutineSignals.COROUTINE_SUSPENDED
		} else {
			if(!invoked) {
				Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
				return null
			}
			ResultChecks.throwOnFailure(result)
		}
        return UnitValue.INSTANCE
	}
}
