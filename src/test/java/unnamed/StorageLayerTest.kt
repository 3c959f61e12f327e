/*
 * Exercises StorageManager, DownloadManager and PlaylistStore against a MockWebServer, with each
 * test queueing canned responses before the code asks for them. StorageManager maps URLs to cache
 * file names and marks a finished file with a sentinel beside it. Failed downloads leave no file
 * behind. DownloadManager makes no request while offline, tries at most three times and records
 * each request's state in statusSignal. PlaylistStore keeps the playlist in shared preferences and
 * builds a local copy that points cached media at file URLs.
 */
package unnamed

import android.content.Context
import com.elradex.player.MainActivity
import contentserver.StartPlayer
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The media cache, its downloads and the kept playlist, through their own classes on a local server. */
@RunWith(RobolectricTestRunner::class)
class StorageLayerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Serves the queued responses in the order they were enqueued.
     */
    private val server = MockWebServer()
    private lateinit var storage: StorageManager

    @Before
    fun start() {
        server.start()
        storage = StorageManager(context)
    }

    @After
    fun stop() {
        server.shutdown()
    }

    @Test
    fun cacheKeysAndDoneSentinels() {
        val v1 = "https://cdn.example/media/clip one.mp4?v=1"
        val v2 = "https://cdn.example/media/clip one.mp4?v=2"
        // The query string is part of the key, so ?v=1 and ?v=2 get separate files, while one URL
        // always maps to one name.
        assertNotEquals(StorageManager.fileNameFor(v1), StorageManager.fileNameFor(v2))
        assertEquals(StorageManager.fileNameFor(v1), StorageManager.fileNameFor(v1))
        // The name ends with the last path segment, its space turned into an underscore.
        assertTrue(StorageManager.fileNameFor(v1).endsWith("_clip_one.mp4"))

        // An empty file does not count as cached.
        storage.getCachedFile(v1).writeText("")
        assertFalse("an empty file is no cache entry", storage.isCached(v1))
        storage.getCachedFile(v1).writeText("bytes")
        assertTrue(storage.isCached(v1))
        assertFalse("no sentinel yet", storage.isDownloaded(v1))
        // isCached needs only a non-empty file; isDownloaded also needs the sentinel.
        storage.getSentinelFile(v1).createNewFile()
        assertTrue(storage.isDownloaded(v1))
        assertTrue(StorageManager.hasSentinel(storage.getCachedFile(v1)))
        assertFalse(storage.isDownloaded(v2))
    }

    @Test
    fun aDownloadIsKeptOnlyWhenComplete() {
        val body = "x".repeat(40_000)
        // Three downloads meet these in order: a 40,000-byte body, a 404 and a body cut off
        // mid-transfer.
        server.enqueue(MockResponse().setBody(body))
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(200_000)))
            .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))

        val good = server.url("/media/a.jpg").toString()
        val result = storage.download(DownloadRequest(good)) {}
        assertTrue(result is DownloadSucceeded)
        // The reported hash must equal the hex SHA-256 of the same bytes, computed by sha256
        // below.
        assertEquals(sha256(body.toByteArray()), (result as DownloadSucceeded).sha256)
        assertEquals(body, storage.getCachedFile(good).readText())
        assertTrue(storage.isDownloaded(good))

        val missing = server.url("/media/missing.jpg").toString()
        assertEquals("http_404", (storage.download(DownloadRequest(missing)) {} as DownloadFailed).code)
        val cut = server.url("/media/cut.mp4").toString()
        assertTrue(storage.download(DownloadRequest(cut)) {} is DownloadFailed)
        // Neither failure leaves a file or a sentinel.
        for (url in listOf(missing, cut)) {
            assertFalse(url, storage.isCached(url))
            assertFalse(url, storage.getSentinelFile(url).exists())
        }
        // Exactly two names remain, the good file and its sentinel, so no partial file survived.
        assertEquals("only the complete file is left", listOf(storage.getCachedFile(good).name,
            storage.getSentinelFile(good).name).sorted(), storage.directory.list()!!.sorted())
    }

    @Test
    fun downloadsRetryThreeTimesThenFail() {
        // The monitor comes from an activity that is never set up, and the zero request count
        // below shows it starts offline.
        val manager = DownloadManager(storage, NetworkMonitor(Robolectric.buildActivity(MainActivity::class.java).get()))
        val offline = DownloadRequest(server.url("/media/offline.jpg").toString())
        runBlocking { manager.download(offline) }
        assertTrue(manager.statusSignal.value[offline.id] is DownloadState.Failed)
        assertEquals("no request while offline", 0, server.requestCount)

        // After going online: two 500s, then a success on the third attempt, three requests in
        // all.
        StartPlayer.goOnline(context)
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        server.enqueue(MockResponse().setBody("third time"))
        val flaky = DownloadRequest(server.url("/media/flaky.jpg").toString())
        runBlocking { manager.download(flaky) }
        assertTrue(manager.statusSignal.value[flaky.id] is DownloadState.Completed)
        assertEquals(3, server.requestCount)
        assertTrue(storage.isDownloaded(flaky.url))

        // Four 503s are queued but only three are used: the count goes from 3 to 6, so no fourth
        // attempt was made.
        repeat(4) { server.enqueue(MockResponse().setResponseCode(503)) }
        val broken = DownloadRequest(server.url("/media/broken.jpg").toString())
        runBlocking { manager.download(broken) }
        assertTrue(manager.statusSignal.value[broken.id] is DownloadState.Failed)
        assertEquals("three attempts, no more", 6, server.requestCount)
        assertTrue(manager.activeDownloads.isEmpty())
        assertFalse(storage.isCached(broken.url))
    }

    @Test
    fun aDownloadCancelledInFlightStaysCancelled() {
        val manager = DownloadManager(storage, NetworkMonitor(Robolectric.buildActivity(MainActivity::class.java).get()))
        StartPlayer.goOnline(context)
        // The one-second header delay keeps the transfer running while cancelAll is called.
        server.enqueue(MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS))
        val late = DownloadRequest(server.url("/media/late.jpg").toString())
        // Runs on its own thread, so this one can wait for the request and cancel mid-transfer.
        val transfer = thread { runBlocking { manager.download(late) } }
        // Blocks until the server has the request, so the cancel comes after the transfer began.
        server.takeRequest()
        manager.cancelAll()
        transfer.join()
        // The file still completes with its sentinel, yet the recorded state is Cancelled.
        assertTrue("the transfer itself finished", storage.isDownloaded(late.url))
        assertTrue("cancelled before it finished", manager.statusSignal.value[late.id] is DownloadState.Cancelled)
    }

    @Test
    fun playlistRoundTripAndLocalCopy() {
        val prefs = context.getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE)
        val base = "https://api.player-service.example"
        // Given the API base, the store resolves relative media URLs such as /media/a.jpg against
        // it.
        val store = PlaylistStore(prefs, JsonCodec(), storage, base)
        val cached = item("image", "/media/a.jpg", "Front")
        val uncached = item("video", "https://cdn.example/b.mp4", "Back")
        val app = item("app", "https://cdn.example/app/index.html", "Board")
        val playlist = Playlist(listOf(cached, uncached, app), "p1", "Lobby", "cover", "pl-1", "7")

        store.savePlaylist(playlist)
        val loaded = store.loadLocalPlaylist()
        assertEquals(playlist, loaded)
        assertTrue(loaded!!.isSameAs(playlist))
        store.saveState(2, playlist)
        // The -1 default shows up only if no index was stored.
        assertEquals(2, prefs.getInt(PlaylistStore.KEY_SAVED_ITEM_INDEX, -1))
        assertEquals(playlist, JsonCodec().fromJson(prefs.getString(PlaylistStore.KEY_SAVED_PLAYLIST_JSON, null)!!, Playlist::class.java))

        // Only the relative image is cached, under its resolved URL.
        storage.getCachedFile(base + "/media/a.jpg").writeText("jpeg")
        val local = store.buildLocalPlaylist(playlist)
        // The uncached video is dropped; the cached image and the app item remain, in order.
        assertEquals(listOf("Front", "Board"), local.items.map { it.displayName })
        // The url becomes a file URL to the cache file, while remoteUrl keeps the resolved remote
        // address.
        assertEquals("file://" + storage.getCachedFile(base + "/media/a.jpg").absolutePath, local.items[0].url)
        assertEquals(base + "/media/a.jpg", local.items[0].remoteUrl)
        assertEquals(app, local.items[1])
        assertEquals("pl-1", local.playlistId)

        store.persistPlaylistToDisk(context, playlist, local)
        val file = File(context.filesDir, PlaylistStore.LOCAL_PLAYLIST_FILE)
        // Only the item URLs read back from the file are compared with the local copy.
        assertEquals(local.items.map { it.url }, JsonCodec().fromJson(file.readText(), Playlist::class.java)!!.items.map { it.url })
    }

    private fun item(type: String, url: String, name: String) =
        PlaylistItem(type, url, 10, 0.0, "contain", 1920, 1080, null, name, null, "v1", null)

    /**
     * Lowercase hex SHA-256, two digits per byte.
     */
    private fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }
}
