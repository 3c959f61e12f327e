/*
 * Runs the device's heartbeat loop until the scope is cancelled, posting the device id, any
 * pairing code and player info to the API about every 30 seconds and acting on the returned state.
 * The "isPaired" preference decides whether a pairing code is shown. The reply's state moves the
 * device between showing that code, a waiting screen and playlist playback. Failures raise
 * activity.heartbeatFailures, which lengthens the wait, while a 404 or 410 reply or a paired
 * device told it is "unpaired" hands control to restartPairing and ends the loop.
 */
package unnamed

import android.util.Log
import androidx.core.content.edit
import androidx.lifecycle.lifecycleScope
import com.elradex.player.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

/**
 * Runs the heartbeat loop for the handler's activity until the calling coroutine is cancelled
 * (MainActivity starts it as its pairing job). The loop sends the activity's deviceId, which is the
 * [deviceId] MainActivity passes here.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun CommandHandler.runHeartbeat(deviceId: String) {
    coroutineScope { heartbeatCoroutine(host.activity) }
}

/**
 * Hands each command that came with a heartbeat reply to the activity's command handler, as if it
 * had arrived over the WebSocket.
 */
internal fun handleRemoteCommands(host: AppComponent, commands: List<RemoteCommand>) {
    val handler = host.activity.remoteCommandHandler
    for (remote in commands) {
        val command = remote.command ?: continue
        handler.dispatchCommand(remote.requestId, command, remote.args ?: emptyMap<String, Any?>())
    }
}

suspend fun CoroutineScope.heartbeatCoroutine(activity: MainActivity) {
    // An already paired device sends an empty pairing code, while an unpaired one sends its stored
    // or newly created code on every heartbeat until pairing is confirmed.
    var pairingCode = if (!activity.prefs.getBoolean("isPaired", false))
        activity.getOrCreatePairingCode()
    else ""
    if (pairingCode.isNotEmpty()) {
        withContext(Dispatchers.Main) { activity.showPairingCode(pairingCode) }
    }
    while (isActive) {
        // While offline no request is made, and the loop just checks again every 30 seconds.
        if (!activity.isOnline) {
            delay(30.seconds); continue
        }
        try {
            // Socket reconnect errors are swallowed so they never stop the heartbeat request
            // itself.
            activity.webSocketManager?.connectIfStale()
        } catch (ignore: Exception) {
        }
        try {
            val response = ApiClient.apiService.deviceHeartbeat(
                HeartbeatRequest(
                    android_id = activity.deviceId,
                    pairing_code = pairingCode,
                    player_info = activity.deviceReporter.buildPlayerInfo { activity.playbackSnapshot() }
                )
            )

            if (!response.isSuccessful) {
                // Any non-2xx reply counts as a failure, but only 404 and 410 leave the loop.
                activity.heartbeatFailures++
                val httpCode = response.code()
                if (httpCode == 404 || httpCode == 410) {
                    activity.restartPairing(); return
                }
            } else {
                val status = response.body()
                // A success resets the counter both in memory and in preferences, so the next wait
                // is back to 30 seconds.
                activity.heartbeatFailures = 0
                activity.prefs.edit { putInt("heartbeatFailures", 0) }
                activity.autoLogCapture.markHealthy()
                activity.resetStuckUpdate()
                // This is read before commands run, so the checks below compare against the
                // pairing state the device had when the reply arrived.
                val wasPaired = activity.prefs.getBoolean("isPaired", false)
                status?.commands?.let { commands ->
                    try {
                        // Command errors are ignored so one bad command cannot stop the state
                        // handling below.
                        handleRemoteCommands(activity.contextHolder, commands)
                    } catch (ignore: Exception) {
                    }
                }
                // The reply's update offer (or none) goes to the self-update's decision, off this loop.
                activity.lifecycleScope.launch(Dispatchers.IO) { activity.installUpdate(status?.update) }
                // Only a change from paired to unpaired restarts pairing, while an unpaired device
                // told "unpaired" falls through and keeps showing its code.
                if (wasPaired && status?.state == "unpaired") {
                    activity.restartPairing(); return
                }
                if (status != null) {
                    when (status.state) {
                        "unpaired" -> {
                            activity.cancelUpdateJobs()
                            // A code is created only if none is held, so the displayed code stays
                            // the same across repeated unpaired replies.
                            if (pairingCode.isBlank()) pairingCode = activity.getOrCreatePairingCode()
                            activity.prefs.edit { putBoolean("isPaired", false) }
                            withContext(Dispatchers.Main) { activity.showPairingCode(pairingCode) }
                        }

                        "paired_waiting" -> {
                            // On the first paired reply the device is marked paired and stops
                            // sending the code.
                            if (!wasPaired) {
                                activity.prefs.edit { putBoolean("isPaired", true).remove("pendingPairingCode") }
                                pairingCode = ""
                            }

                            // With a code still held and sources already known, this heartbeat
                            // only finishes pairing, and no update is scheduled until the next
                            // one.
                            if (pairingCode.isNotEmpty() && activity.sourceUrls.isNotEmpty()) {
                                pairingCode = ""
                                activity.prefs.edit { putBoolean("isPaired", true).remove("pendingPairingCode") }
                            } else if (activity.isUpdateBusy() || activity.scheduleUpdateCheck(status.pollDelayMs)) {
                                if (activity.isUpdateBusy()) {
                                    Log.w(
                                        "MainActivity",
                                        "⏸ paired_waiting: download cycle in flight — keeping playback (self-heal will un-stick a wedged flag)"
                                    )
                                }
                            } else {
                                // Nothing could be scheduled: drop the current playlist and show the waiting state
                                activity.cancelUpdateJobs()
                                // Clearing currentPlaylist means the next "playing" reply cannot
                                // match it and will start a fresh download.
                                activity.currentPlaylist = null
                                withContext(Dispatchers.Main) { activity.showWaitingScreen() }
                                withContext(Dispatchers.IO) { activity.clearCachedMedia() }
                            }
                        }

                        "playing" -> {
                            if (!wasPaired) {
                                activity.prefs.edit { putBoolean("isPaired", true).remove("pendingPairingCode") }
                                pairingCode = ""
                            }
                            // Playback sync runs in its own coroutine so it does not hold up this
                            // loop.
                            activity.lifecycleScope.launch { activity.syncPlaybackState(status) }
                            // The playlist id and version from the status overwrite those in the
                            // nested playlist, so isSameAs compares against the status values.
                            val playlist = status.playlist?.copy(
                                playlistId = status.playlistId,
                                version = status.playlistVersion
                            )

                            activity.cancelUpdateJobs()
                            // Pending update jobs are replaced by one retry scheduled from this
                            // reply's intervals.
                            activity.scheduleUpdateRetry(status.updateInterval, status.pollDelayMs)
                            withContext(Dispatchers.Main) { activity.showNowPlaying(playlist, status) }

                            if (playlist != null && playlist.items.isNotEmpty()) {
                                // A null currentPlaylist counts as changed.
                                val unchanged = activity.currentPlaylist?.isSameAs(playlist) == true
                                if (unchanged) {
                                    // While a download runs, the matching playlist is left
                                    // untouched.
                                    if (!activity.isUpdateBusy()) {
                                        activity.currentPlaylist = playlist
                                        activity.persistenceManager.savePlaylist(playlist)
                                        activity.applyPlaylist(playlist)
                                        val cached = activity.persistenceManager.buildLocalPlaylist(playlist)
                                        // It plays from cache only when sources are known and
                                        // every item resolved to a cached copy, so 5 items with 4
                                        // cached goes to downloadMissingMedia instead.
                                        if (activity.sourceUrls.isNotEmpty() && cached.items.size == playlist.items.size) {
                                            if (activity.isPlaylistReady(playlist)) {
                                                withContext(Dispatchers.Main) { activity.playPlaylist(cached) }
                                            }
                                        } else {
                                            withContext(Dispatchers.Main) { activity.downloadMissingMedia(playlist) }
                                        }
                                        withContext(Dispatchers.Main) { activity.refreshPlaylistUi(playlist) }

                                        // Relative media paths are served from the API host
                                        val mediaUrls = playlist.items.map {
                                            // URLs starting with "http", which includes "https",
                                            // are kept as they are, and relative paths get the API
                                            // host prefix. The resulting set feeds pruneCache,
                                            // which runs off the main thread only when cached
                                            // files exist.
                                            if (it.url.startsWith("http", false)) it.url
                                            else "https://api.player-service.example" + it.url
                                        }.toSet()
                                        if (activity.cachedFiles.isNotEmpty()) {
                                            activity.lifecycleScope.launch(Dispatchers.IO) {
                                                activity.pruneCache(mediaUrls)
                                            }
                                        }
                                    }
                                } else if (activity.updateInProgress.compareAndSet(false, true)) {
                                    Log.i("MainActivity", "🆕 New playlist detected. Starting download.")
                                    withContext(Dispatchers.Main) { activity.startPlaylistDownload(playlist) }
                                } else {
                                    Log.v(
                                        "MainActivity",
                                        "⏳ Update already in progress. Skipping heartbeat check."
                                    )
                                }
                            } else {
                                // A missing playlist or one with no items shows the empty state.
                                withContext(Dispatchers.Main) { activity.showEmptyPlaylist() }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Network or parsing exceptions count as failures the same way error replies do.
            activity.heartbeatFailures++
        }
        // After 5 failures since the last success, such as five timeouts in a row, the wait grows
        // from 30 to 60 seconds until a success resets the count.
        if (activity.heartbeatFailures >= 5) delay(60_000L.milliseconds) else delay(30.seconds)
    }
}
