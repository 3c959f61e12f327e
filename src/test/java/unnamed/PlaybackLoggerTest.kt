/*
 * Plays items through PlaybackLogger and checks the proof-of-play uploads a local content server
 * receives. With no server up, the first flush fails and the entries stay buffered. Once a
 * heartbeat registers the device, the next flush sends them in play order, and only once. Fifty
 * more plays are then sent without any flush call.
 */
package unnamed

import contentserver.ContentServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Proof of play: what the logger uploads to the content server's stand-in, and what it keeps when that fails. */
@RunWith(RobolectricTestRunner::class)
class PlaybackLoggerTest {
    private val deviceId = "logger-test-device"
    /**
     * A SupervisorJob keeps one failed child from cancelling the rest; the scope is cancelled
     * after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var server: ContentServer? = null

    @After
    fun stop() {
        scope.cancel()
        server?.stop()
    }

    @Test
    fun aFailedUploadIsKeptAndSentLaterInOrderAndFiftyEntriesSendAtOnce() {
        val logger = PlaybackLogger(deviceId, scope)
        // Three plays while no server runs, so the flush below cannot deliver them.
        play(logger, 0 until 3)
        runBlocking { logger.flushBuffer() }

        startServer()
        // The three entries kept from the failed flush go out now.
        runBlocking { logger.flushBuffer() }
        val sent = requireNotNull(server!!.awaitMessage(deviceId, "logs", 5_000)) { "the kept entries go out once the server answers" }
            .getAsJsonObject("payload")
        assertEquals(deviceId, sent.get("android_id").asString)
        assertEquals(listOf("item-0", "item-1", "item-2"), sent.getAsJsonArray("logs").map { it.asJsonObject.get("assetName").asString })
        // A flush with nothing buffered; 500 ms without a message shows nothing was resent.
        runBlocking { logger.flushBuffer() }
        assertNull("nothing is sent twice", server!!.awaitMessage(deviceId, "logs", 500))

        // Fifty plays, then the upload is awaited with no flush call.
        play(logger, 100 until 150)
        val early = server!!.awaitMessage(deviceId, "logs", 5_000)
        assertNotNull("fifty entries are sent without waiting for the flush loop", early)
        assertEquals(50, early.getAsJsonObject("payload").getAsJsonArray("logs").size())
    }

    /** Shows each item and ends it, as the player does. */
    private fun play(logger: PlaybackLogger, indices: IntRange) {
        for (i in indices) {
            // Each item gets its own URL and the name item-i, the assetName the upload is checked
            // for.
            val item = PlaylistItem("image", "https://cdn.example/media/$i.jpg", 10, 0.0, "contain", 0, 0, null, "item-$i", null, null, null)
            logger.onItemStarted(item, "pl-1", null)
            logger.onItemEnded(true)
        }
    }

    /** The stand-in keeps uploads under devices it knows from a heartbeat. */
    private fun startServer() {
        server = ContentServer().also { it.start() }
        // Registers the device through a heartbeat, so the server keeps its logs.
        runBlocking { ApiClient.apiService.deviceHeartbeat(HeartbeatRequest(deviceId, "", null)) }
    }
}
