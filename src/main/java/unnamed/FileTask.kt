package unnamed

import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Work on one cache file, run as a withContext block. Kind 2 checks that the file is a complete
 * cache entry; kind 5 deletes the file and its ".done" sentinel unless [storage] protects it, and
 * tells whether the file went.
 */
class FileTask(
    private val file: File,
    private val storage: StorageManager?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean = when (kind) {
        2 -> StorageManager.isValidFile(file)
        else -> {
            if (storage?.isProtected(file) == true) {
                false
            } else {
                val deleted = file.delete()
                File(file.parentFile, file.name + StorageManager.DONE_SUFFIX).delete()
                deleted
            }
        }
    }
}
