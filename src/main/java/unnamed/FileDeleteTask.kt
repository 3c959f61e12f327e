package unnamed

import com.elradex.player.MainActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the storage task for [file] on the IO dispatcher; any failure is ignored.
 */
class FileDeleteTask(
    private val activity: MainActivity,
    private val file: File,
) {
    suspend fun run(): Any {
        // Reading storageManager is inside the try, so a failure there is also swallowed and run
        // still returns normally.
        try {
            val storage = activity.storageManager
            withContext(
                Dispatchers.IO,
                FileTask(
                    file,
                    storage,
                    5,
                ),
            )
        } catch (_: Exception) {
            // Failures are ignored
        }
        return Unit
    }
}
