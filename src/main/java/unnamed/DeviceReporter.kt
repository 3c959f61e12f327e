/*
 * Collects device and playback facts into string-keyed maps for the server. buildPlayerInfo
 * combines build constants, the app's fixed version values and the activity's online and rotation
 * state with one status snapshot. buildReport adds display, memory, storage and uptime figures on
 * top of that same info. Both read the activity's fields at call time, so each call reflects the
 * current state.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.StatFs
import android.os.SystemClock
import com.elradex.player.MainActivity

/**
 * Builds what the player tells the server about itself: a short player_info for each heartbeat,
 * and a fuller report on request. [snapshot] gives what is on screen at the time of the call.
 */
class DeviceReporter(private val activity: MainActivity) {

    fun buildPlayerInfo(snapshot: () -> StatusSnapshot): Map<String, Any?> {
        // The snapshot is taken once, so every playback field in the map comes from the same
        // moment.
        val status = snapshot()
        // androidVersion falls back to the SDK level number when the release string is null.
        return mapOf(
            "model" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "androidVersion" to (Build.VERSION.RELEASE ?: Build.VERSION.SDK_INT.toString()),
            "appVersion" to "1.1.26",
            "appVersionCode" to 37,
            "online" to activity.isOnline,
            "playlistHash" to status.playlistHash,
            "itemCount" to status.itemCount,
            "currentIndex" to status.currentIndex,
            "currentUrl" to status.currentUrl,
            "currentType" to status.currentType,
            "typeLabel" to status.typeLabel,
            "sourceNames" to status.sourceNames,
            "rotation" to activity.rotationDegrees,
        )
    }

    fun buildReport(snapshot: () -> StatusSnapshot): Map<String, Any?> {
        val metrics = activity.resources.displayMetrics
        // getMemoryInfo fills this object in place, and its fields are read below.
        val memory = ActivityManager.MemoryInfo()
        (activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        // The free and total bytes are those of the volume holding the app's private files
        // directory.
        val stat = StatFs(activity.filesDir.absolutePath)
        // Map plus keeps both maps' entries; none of the added keys (display, memory, storage,
        // uptimeMs) appear in the player info. uptimeMs is time since boot, including deep sleep.
        return buildPlayerInfo(snapshot) +
            mapOf<String, Any?>(
                "display" to mapOf("widthPx" to metrics.widthPixels, "heightPx" to metrics.heightPixels, "density" to metrics.densityDpi),
                "memory" to mapOf("availableBytes" to memory.availMem, "totalBytes" to memory.totalMem, "low" to memory.lowMemory),
                "storage" to mapOf("freeBytes" to stat.availableBytes, "totalBytes" to stat.totalBytes),
                "uptimeMs" to SystemClock.elapsedRealtime(),
            )
    }
}
