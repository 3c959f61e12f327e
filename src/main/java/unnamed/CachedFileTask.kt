package unnamed

import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Refreshes the modification time of a cached file served to an app page, so cache cleanup
 * treats it as recently used.
 */
class CachedFileTask(
    manager: AppWebViewManager,
    private val file: File,
    continuation: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        file.setLastModified(System.currentTimeMillis())
    }
}
