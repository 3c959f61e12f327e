package unnamed

import android.os.SystemClock
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Buffers playback sessions and flushes them to backend periodically.
 *
 * Lifecycle:
 * - start() launches background flush job
 * - stop() cancels job and flushes remaining logs
 *
 * Buffer is capped at MAX_QUEUE_SIZE entries - oldest are dropped on overflow.
 */
class PlaybackLogger(
    private val deviceId: String,
    private val scope: CoroutineScope,
) {

    /** Shared across threads — synchronizedList for thread-safe mutation. */
    private val buffer = Collections.synchronizedList(mutableListOf<PlaybackLog>())
    private var flushJob: Job? = null

    private val tracker = SessionTracker()

    /**
     * Mutex for flush serialization.
     *
     * Without this, a direct-flush launcher and a periodic flush could read overlapping
     * slices of [buffer] before either removes them, causing duplicate sends.
     */
    private val flushMutex = Mutex()

    /** ISO date format for DTO conversion. */
    private val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
        // The pattern writes a literal 'Z', so the formatter has to run in UTC.
        timeZone = TimeZone.getTimeZone("UTC")
    }

    // --- Session control ---

    /**
     * Finish the current session and queue the log entry.
     *
     * @param completed true = video played fully, false = skipped/error
     */
    fun onItemEnded(completed: Boolean) {
        val session = tracker.finish() ?: return
        enqueueLog(session, completed)
    }

    /**
     * Log a playback session for a content item.
     *
     * Dedup logic (rapid re-start window) is isolated in [SessionTracker].
     * When a session is displaced, it is enqueued here.
     *
     * @param item Content item being played
     * @param playlistId Associated playlist ID, if any
     * @param scheduleId Associated schedule ID, if any
     */
    fun onItemStarted(item: PlaylistItem, playlistId: String?, scheduleId: String?) {
        when (
            val result = tracker.start(
                    item, playlistId, scheduleId,
                    SystemClock.uptimeMillis(), System.currentTimeMillis(),
                )) {
            is DedupResult.Ignored -> {
                val label = item.displayName ?: item.url
                Log.d(TAG, "Dedup: ignoring rapid re-start of $label")
            }

            is DedupResult.Started -> result.displaced?.let { enqueueLog(it, false) }
        }
    }

    // --- Queue management ---

    /**
     * Clear the pending buffer.
     *
     * @return number of entries dropped
     */
    fun clearBuffer(): Int {
        // Reading the size and clearing happen under one lock, so the count is exactly what was
        // dropped.
        val size = synchronized(buffer) {
            val size = buffer.size
            buffer.clear()
            size
        }
        Log.i(TAG, "clearBuffer: dropped $size un-flushed entries")
        return size
    }

    /**
     * Queue a finished session for flushing.
     *
     * @param session Active or finished session
     * @param completed true = video played fully, false = skipped/error/new session started
     */
    fun enqueueLog(session: PlaybackSession, completed: Boolean) {
        // Played time uses uptime to match startUptimeMs, while scheduledAt uses the wall-clock
        // startedAtMs.
        val endTs = SystemClock.uptimeMillis()
        val log = PlaybackLog(
            assetName = session.item.displayName
                ?: session.item.url.substringAfterLast('/'),
            assetType = session.item.type.lowercase(),
            durationPlayedSecs = (endTs - session.startUptimeMs) / 1000.0,
            durationVideoSecs = session.item.duration.takeIf { it > 0 }
                ?: run {
                    // Used only when duration is not positive. NaN, infinite or non-positive
                    // values give 0. For example, 12.6 rounds to 13, clamped to the Int range.
                    val nat = session.item.naturalDuration
                    if (nat.isFinite() && nat > 0) {
                        nat.roundToLong().coerceIn(0, Int.MAX_VALUE.toLong()).toInt()
                    } else {
                        0
                    }
                },
            looped = completed,
            scheduledAt = isoFormat.format(Date(session.startedAtMs)),
            playlistId = session.playlistId,
            scheduleId = session.scheduleId,
        )

        synchronized(buffer) {
            buffer.add(log)
            // Drop oldest entries if buffer exceeds capacity (offline / repeated failure)
            while (buffer.size > MAX_QUEUE_SIZE) {
                // Removes from the head, so the oldest entries go first.
                buffer.removeAt(0)
            }
        }
        Log.d(
            TAG,
            "Queued log: ${log.assetName} " +
                "(${log.durationPlayedSecs}s, completed=$completed, " +
                "playlist=${log.playlistId}, schedule=${log.scheduleId}) " +
                "[buffer=${buffer.size}]",
        )

        // Once the buffer holds 50 entries, each enqueue starts a flush early instead of waiting
        // for the 30-second loop. The mutex serializes these flushes.
        if (buffer.size >= MAX_BUFFER_SIZE) {
            scope.launch { flushBuffer() }
        }
    }

    /**
     * Flush buffered logs to the backend.
     *
     * Safe to call directly for explicit flush-before-stop.
     * Serialized by flushMutex to prevent duplicate sends.
     */
    suspend fun flushBuffer() {
        // This check runs without the lock so empty buffers skip the mutex.
        if (buffer.isEmpty()) return

        // Serialize flushes — only one may drain the buffer at a time.
        flushMutex.lock()
        try {
            // Re-check after acquiring lock — another caller may have drained while
            // we waited for it.
            if (buffer.isEmpty()) return

            // Taking and removing happen under one lock, so entries added concurrently stay in the
            // buffer. A flush sends at most 500 entries, and the rest wait for the next call.
            val batch = synchronized(buffer) {
                val slice = buffer.asSequence().take(MAX_BATCH_SIZE).toList()
                buffer.subList(0, slice.size).clear()
                slice
            }

            Log.d(TAG, "Flushing ${batch.size} logs to backend")

        try {
            val response = withContext(Dispatchers.IO) {
                flushRequest(deviceId, batch)
            }

            when {
                response.isSuccessful -> {
                    Log.i(
                        TAG,
                        "Flushed ${batch.size} logs → ${response.body()?.message}",
                    )
                }

                // On a 404 the batch is dropped and not re-queued.
                response.code() == 404 -> {
                    // Device not found - discard
                    Log.w(
                        TAG,
                        "Device not found (404), discarding ${batch.size} logs",
                    )
                }

                else -> {
                    // Server error - re-queue
                    Log.w(TAG, "Flush failed (${response.code()}), re-queuing ${batch.size} logs")
                    requeueLogs(batch)
                }
            }
        } catch (e: Exception) {
            // An exception thrown by the request puts the batch back in the buffer, just as a
            // non-404 failure does.
            Log.w(TAG, "Flush network error, re-queuing ${batch.size} logs", e)
            requeueLogs(batch)
        }
        } finally {
            // The unlock sits in finally, so an early return or a throw never leaves the mutex
            // held.
            flushMutex.unlock()
        }
    }

    /**
     * Re-queue logs that failed to flush. Preserves order (failed logs first)
     * and trims to buffer capacity, keeping the newest entries.
     */
    fun requeueLogs(logs: List<PlaybackLog>) {
        synchronized(buffer) {
            // Failed logs go ahead of newer entries. For example, 300 failed plus 9,900 buffered
            // makes 10,200, so the first 200 are dropped to keep the newest 10,000.
            val combined = logs + buffer
            buffer.clear()
            buffer.addAll(
                if (MAX_QUEUE_SIZE >= combined.size) combined
                else ArrayList<PlaybackLog>(MAX_QUEUE_SIZE).also { trimmed ->
                    for (i in combined.size - MAX_QUEUE_SIZE until combined.size) {
                        trimmed.add(combined[i])
                    }
                },
            )
        }
    }

    // --- Lifecycle ---

    /**
     * Start the background flush loop.
     */
    fun start() {
        // Cancels any earlier loop so two never run at once. This call also launches a flush.
        stop()

        // Main flush loop: sleep, flush buffer, repeat.
        flushJob = scope.launch {
            while (isActive) {
                // The loop sleeps before flushing, so the first periodic flush comes 30 seconds
                // after start.
                delay(FLUSH_INTERVAL_MS)
                flushBuffer()
            }
        }

        Log.d(TAG, "PlaybackLogger started (flush every ${FLUSH_INTERVAL_MS / 1000}s)")
    }

    /**
     * Stop the background flush loop and flush remaining logs.
     */
    fun stop() {
        flushJob?.cancel()
        flushJob = null
        // The final flush is launched, not awaited, so stop() returns before it completes.
        // It runs outside scope, which onDestroy has already cancelled when it stops the logger.
        GlobalScope.launch(Dispatchers.IO) { flushBuffer() }
    }

    /** Uploads one batch of logs for [deviceId]. */
    private suspend fun flushRequest(deviceId: String, logs: List<PlaybackLog>): Response<ApiMessage> =
        ApiClient.apiService.postDeviceLogs(DeviceLogRequest(deviceId, logs))

    companion object {
        private const val FLUSH_INTERVAL_MS = 30_000L // 30 seconds
        private const val TAG = "PlaybackLogger"
        private const val MAX_BATCH_SIZE = 500
        private const val MAX_QUEUE_SIZE = 10_000
        private const val MAX_BUFFER_SIZE = 50
    }
}
