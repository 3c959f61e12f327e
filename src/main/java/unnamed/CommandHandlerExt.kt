package unnamed

/**
 * Kotlin callers' form of [CommandHandler.sendCommandResult$default]: error and result are sent as
 * given and the request id is kept (mask 32).
 */
fun CommandHandler.sendCommandResult(
    commandId: String,
    commandType: String,
    status: String,
    error: String? = null,
    resultData: Map<String, Any?>? = null,
) {
    CommandHandler.`sendCommandResult$default`(this, commandId, commandType, status, error, resultData, 32)
}

