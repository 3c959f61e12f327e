package unnamed

import java.io.File

/**
 * Runs the storage task for [file] on the [cs.h] dispatcher; any failure is ignored.
 */
class FileDeleteLambda(
    private val owner: StorageController,
    private val file: File,
) {
    suspend fun run(): Any {
        // Reading storageManager is inside the try, so a failure there is also swallowed and run
        // still returns normally.
        try {
            val storage = owner.storageManager
            y90.w(
                cs.h,
                StorageFileTask(
                    file,
                    storage,
                    null,
                    5,
                ),
            )
        } catch (_: Exception) {
            // Failures are ignored
        }
        return ns1.a
    }
}
