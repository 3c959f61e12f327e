package unnamed

/**
 * Kotlin callers' form of [CommandHandler.sendCommandResultWithDefaults]: error and payload are
 * sent as given and the request id is kept (mask 32).
 */
fun CommandHandler.sendCommandResult(
    id: String,
    command: String,
    status: String,
    error: String? = null,
    payload: Map<String, Any?>? = null,
) {
    CommandHandler.sendCommandResultWithDefaults(this, id, command, status, error, payload, 32)
}

