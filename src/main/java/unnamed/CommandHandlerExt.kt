package unnamed

/**
 * Kotlin callers' form of [CommandHandler.sendCommandResultWithDefaults]: error and result are
 * sent as given and the request id is kept (mask 32).
 */
fun CommandHandler.sendCommandResult(
    commandId: String,
    commandType: String,
    status: String,
    error: String? = null,
    resultData: Map<String, Any?>? = null,
) {
    CommandHandler.sendCommandResultWithDefaults(this, commandId, commandType, status, error, resultData, 32)
}

