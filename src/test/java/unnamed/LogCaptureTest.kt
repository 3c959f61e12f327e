/*
 * Runs the app against a local content server, logs one warning and one info line, then runs the
 * automatic capture under runTest. The upload that reaches the server must use the log-snapshot
 * path and be marked automatic. Its log text must hold the warning but not the info line.
 */
package unnamed

import android.util.Log
import com.elradex.player.AppHost
import contentserver.ContentServer
import kotlinx.coroutines.test.runTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device log's capture after an offline spell: what was logged meanwhile reaches the server. */
@RunWith(RobolectricTestRunner::class)
class LogCaptureTest {
    /**
     * Started per test and stopped in stop(), so no server outlives its test.
     */
    private val server: ContentServer = AppHost.startServer()

    @After
    fun stop() {
        server.stop()
    }

    @Test
    fun theCaptureUploadsTheWarningsLoggedWhileOffline() {
        val activity = AppHost.launch()
        // Waits up to 20 s for the server to list this device, so the upload can be matched by its
        // id.
        assertTrue(AppHost.runUntil({ server.devicesJson().contains(activity.deviceId) }, 20_000))
        Log.w("LogCaptureTest", "warning while offline")
        Log.i("LogCaptureTest", "info to leave out")

        // The capture waits a minute first: virtual time here.
        runTest { AutoLogCapture(6 * 60_000L, SnapshotSource(activity)).run() }

        val upload = requireNotNull(server.awaitMessage(activity.deviceId, "upload", 5_000)) { "no log upload" }
        val payload = upload.getAsJsonObject("payload")
        assertEquals("/api/devices/log-snapshot", upload.get("path").asString)
        assertTrue(payload.get("automatic").asBoolean)
        val logs = payload.get("logs").asString
        assertTrue(logs, logs.contains("warning while offline"))
        assertFalse(logs, logs.contains("info to leave out"))
    }
}
