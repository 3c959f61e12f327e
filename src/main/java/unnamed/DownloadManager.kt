/*
 * Runs downloads from a priority-sorted queue and retries each failed attempt with backoff. Each
 * download's state is published in a StateFlow map keyed by request id. The queue list is guarded
 * by synchronizing on itself. activeDownloads maps request ids to running connections. Every
 * connection's handler is onDownloadComplete, which removes the entry and cancels the queue job
 * once nothing is running or pending.
 */
package unnamed

import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Manages download operations: queue management, active tracking, progress reporting.
 */
class DownloadManager(
    val storage: StorageManager,
    private val networkMonitor: NetworkMonitor,
) {
    /**
     * Queue job launched by enqueue. It is cancelled when the manager goes idle or by cancelAll.
     */
    var activeJob: Job? = null
    val activeDownloads = ConcurrentHashMap<String, Connection>()
    val queue = mutableListOf<DownloadRequest>()
    /**
     * Holds a map that is replaced whole on every update, never changed in place.
     */
    private val stateStore = MutableStateFlow<Map<String, DownloadState>>(emptyMap())
    val statusSignal: StateFlow<Map<String, DownloadState>> = stateStore.asStateFlow()
    private val requestCounter = AtomicLong(0)
    /**
     * Flipped from false to true by enqueue so only one queue job starts. It is reset when idle or
     * cancelled.
     */
    val isRunning = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failing download coroutine from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Called when a download ends; stops the queue once nothing is active or pending.
     */
    fun onDownloadComplete(requestId: String) {
        activeDownloads.remove(requestId)
        if (activeDownloads.isEmpty() && synchronized(queue) { queue.isEmpty() }) {
            isRunning.set(false)
            activeJob?.cancel(null)
        }
    }

    /**
     * API: Cancel all active and pending downloads.
     */
    fun cancelAll() {
        Log.d("DownloadManager", "Cancelling all downloads")

        // Pending requests are dropped before the active ones are stopped.
        synchronized(queue) {
            queue.clear()
        }

        // Clearing active stops runDownload's retry loop and suppresses its later progress and
        // Failed or Completed statuses.
        activeDownloads.forEach { (_, connection) ->
            connection.active.set(false)
            connection.handler(connection.request.id)
        }
        activeDownloads.clear()

        activeJob?.cancel(null)
        isRunning.set(false)

        // Update status for all in-progress downloads to cancelled
        val current = stateStore.value
        // Only InProgress entries become Cancelled. Completed and Failed entries keep their state.
        val newMap = current.mapValues { (_, state) ->
            if (state is DownloadState.InProgress) DownloadState.Cancelled else state
        }
        stateStore.value = newMap
    }

    fun startNextDownload() {
        // At most three downloads run at once. Here the request stays queued.
        if (activeDownloads.size >= 3) return

        val nextRequest = synchronized(queue) {
            // Ascending order, so the smallest priority value is taken first. The stable sort
            // keeps arrival order among equal priorities.
            queue.sortBy { it.priority }
            queue.firstOrNull()?.also { queue.removeAt(0) }
        } ?: return

        val connection = Connection(
            nextRequest,
            ::onDownloadComplete,
        )

        // Registered before launch, so the count check and enqueue's duplicate check already see
        // it.
        activeDownloads[nextRequest.id] = connection
        scope.launch { runDownload(connection) }
    }

    private suspend fun runDownload(conn: Connection) {
        val request = conn.request
        var attempt = 0
        
        // The first progress update always passes the throttle, since no earlier emit time is
        // stored.
        publishStatus(request.id, DownloadState.InProgress(0f))

        // Offline fails at once, without using any attempts.
        if (!networkMonitor.isOnline()) {
            Log.w("DownloadManager", "No network available, failing download: ${request.id}")
            publishStatus(request.id, DownloadState.Failed())
            onDownloadComplete(request.id)
            return
        }

        while (attempt < 3 && conn.active.get()) {
            attempt++
            try {
                Log.d("DownloadManager", "Download attempt $attempt for ${request.id}")
                
                // Names of the part files of every running download, so the storage can delete any
                // other part file.
                val validPartFiles = activeDownloads.keys.map {
                    val safeName = StorageManager.fileNameFor(it)
                    val partFile = File(storage.directory, "$safeName.part")
                    partFile.name
                }.toSet()
                withContext(Dispatchers.IO) {
                    storage.deleteStalePartFiles(validPartFiles)
                }

                withContext(Dispatchers.IO) {
                    storage.cleanUp()
                }

                // Progress arriving after cancellation is dropped so it cannot overwrite the
                // Cancelled state.
                val onProgress: (Float) -> Unit = { progress ->
                    if (conn.active.get()) {
                        publishStatus(request.id, DownloadState.InProgress(progress))
                    }
                }

                val result = withContext(Dispatchers.IO) {
                    storage.download(request, onProgress)
                }
                
                when (result) {
                    is DownloadSucceeded -> {
                        Log.d("DownloadManager", "Download successful: ${request.id}")
                        // A download cancelled meanwhile keeps its Cancelled status.
                        if (conn.active.get()) publishStatus(request.id, DownloadState.Completed())
                        onDownloadComplete(request.id)
                        return
                    }
                    is DownloadFailed -> {
                        Log.w("DownloadManager", "Download attempt failed: ${result.message}")
                    }
                }

            } catch (e: Exception) {
                // Exceptions are logged and counted as a failed attempt, like DownloadFailed.
                Log.w("DownloadManager", "Download attempt exception", e)
            }

            if (attempt < 3 && conn.active.get()) {
                // Exponential backoff with up to 50% random jitter
                val baseDelay = (1L shl (attempt - 1)) * 1000L
                // Attempt 1 waits 1000–1499 ms and attempt 2 waits 2000–2999 ms. After attempt 3
                // the loop breaks without waiting.
                val delay = baseDelay + Random.nextLong(baseDelay / 2)
                Log.d("DownloadManager", "Retrying download in ${delay}ms (attempt $attempt)...")
                kotlinx.coroutines.delay(delay)
            } else {
                break
            }
        }

        // A cancelled download keeps its Cancelled state and was already removed by cancelAll.
        if (conn.active.get()) {
            publishStatus(request.id, DownloadState.Failed())
            onDownloadComplete(request.id)
        }
    }

    /**
     * Time of the last non-terminal publish per request, used for throttling.
     */
    private val lastEmitTimes = java.util.concurrent.ConcurrentHashMap<String, Long>()

    private fun publishStatus(requestId: String, state: DownloadState) {
        val isTerminal = state is DownloadState.Completed || state is DownloadState.Failed || state is DownloadState.Cancelled
        
        // Non-terminal updates are limited to one per 200 ms per request. Example: t=1000 is
        // published, t=1150 is dropped, t=1250 is published. Terminal states always go out and
        // clear the entry.
        if (!isTerminal) {
            val now = System.currentTimeMillis()
            val last = lastEmitTimes[requestId] ?: 0L
            if (now - last < 200L) return // Throttled
            lastEmitTimes[requestId] = now
        } else {
            lastEmitTimes.remove(requestId)
        }

        // Copy-on-write with compareAndSet. If another thread replaced the map in between, the
        // copy is rebuilt from the new map, so concurrent updates are not lost.
        while (true) {
            val oldMap = stateStore.value
            val newMap = if (oldMap.isEmpty()) {
                java.util.Collections.singletonMap(requestId, state)
            } else {
                // LinkedHashMap keeps the order in which ids were first published.
                LinkedHashMap(oldMap).apply { put(requestId, state) }
            }
            if (stateStore.compareAndSet(oldMap, newMap)) break
        }
    }

    /** Bytes received by all downloads so far (kept by the storage, which writes them). */
    val downloadedBytes: AtomicLong get() = storage.downloadedBytes

    /**
     * Queues [request] unless it is already queued, running or stored, and starts the queue loop
     * if it is idle. Returns whether the request was queued.
     */
    fun enqueue(request: DownloadRequest): Boolean {
        // Ids already running and urls already stored are rejected before the queue lock is taken.
        if (activeDownloads.containsKey(request.id) || storage.isDownloaded(request.url)) return false
        val added = synchronized(queue) {
            if (queue.any { it.id == request.id }) false else queue.add(request)
        }
        // Only the caller that flips isRunning from false to true launches processQueue.
        if (added && isRunning.compareAndSet(false, true)) {
            activeJob = scope.launch { processQueue(this) }
        }
        return added
    }

    /**
     * Downloads [request] now, with the same retries and status updates as a queued download, and
     * returns once it has ended. A request already running is left to that run.
     */
    suspend fun download(request: DownloadRequest) {
        val connection = Connection(request, ::onDownloadComplete)
        // putIfAbsent claims the id atomically, so two concurrent calls cannot both run it.
        if (activeDownloads.putIfAbsent(request.id, connection) != null) return
        runDownload(connection)
    }
}
