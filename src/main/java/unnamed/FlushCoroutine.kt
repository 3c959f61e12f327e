package unnamed

/**
 * Coroutine body that flushes the logger's buffer.
 */
internal class FlushCoroutine(private val logger: PlaybackLogger) {

    /**
     * Only forwards to flushBuffer; holds no state.
     */
    suspend fun run() {
        logger.flushBuffer()
    }
}
