/*
 * Flushes the playback logger's buffer once, ignoring the coroutine scope it is given.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

internal class SingleFlush(
    private val playbackLogger: PlaybackLogger
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        playbackLogger.flushBuffer()
    }
}
