package unnamed

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Brings playback back in step with the current playlist by running [play] on the main thread.
 * Requests that arrive while one is still pending are dropped unless forced.
 */
class PlayerManager(
    private val scope: CoroutineScope,
    private val play: () -> Unit,
) {
    @Volatile
    private var pending: Job? = null

    fun sync(force: Boolean, manual: Boolean) {
        if (!force && pending?.isActive == true) {
            Log.v("PlayerManager", "Sync already pending (manual=$manual)")
            return
        }
        pending?.cancel()
        Log.i("PlayerManager", "🔄 Sync (force=$force, manual=$manual)")
        pending = scope.launch(Dispatchers.Main) { play() }
    }
}
