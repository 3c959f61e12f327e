package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.time.Duration.Companion.milliseconds

internal class PeriodicFlush(
    private val playbackLogger: PlaybackLogger
) : suspend (CoroutineScope) -> Unit {
    // Flushes the logger every 30 seconds while the scope stays active.
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // The first flush comes only after a full 30-second wait, never on entry.
            delay(30_000L.milliseconds)
            playbackLogger.flushBuffer()
        }
    }
}
