/*
 * Drives MainActivity's download and sync logic directly: retry counts kept per absolute URL in
 * getRetryCounts, playlist identity through isSameAs, the timer set by scheduleUpdateRetry, and
 * the offline path. Download tests cancel the pairing job so no heartbeat reply interferes. They
 * then mimic the heartbeat by raising the update flag before startPlaylistDownload and wait for
 * the run to lower it. Timed and forced syncs are told apart by counting PlayerManager log lines
 * captured by ShadowLog.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import com.google.gson.JsonParser;
import contentserver.ContentServer;
import contentserver.StartPlayer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import unnamed.Playlist;

/** The sync rules the download job rests on: failure counting and skipping, change detection. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSyncRulesTest {

    static final String HOST = PlaylistPlaybackTest.HOST;
    /**
     * Absolute form of the missing item's URL, since retry counts are keyed by the resolved URL,
     * not by the relative path in the playlist.
     */
    static final String MISSING = HOST + "/media/missing.png";

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Playlist playlist(MainActivity activity, String version, String items) {
        // playlistId is always "p", so only version and items can make two playlists built here
        // differ.
        return (Playlist) activity.getJsonParser().fromJson(
                "{\"playlistId\":\"p\",\"version\":\"" + version + "\",\"items\":[" + items + "]}", Playlist.class);
    }

    /**
     * The app as launched, without its heartbeat: this device is unpaired, and a heartbeat's
     * "unpaired" reply brings back the pairing screen over what a test plays.
     */
    private static MainActivity launchWithoutHeartbeat() {
        MainActivity activity = AppHost.launch();
        // cancel(null) is the Java form of cancelling the coroutine job without a cause.
        activity.pairingJob.cancel(null);
        return activity;
    }

    /** Starts a download as the heartbeat does for a new playlist, and waits until the run has ended. */
    private static void download(MainActivity activity, Playlist playlist) throws InterruptedException {
        // The flag is raised first because the wait below ends when it is false; unset, the wait
        // would return before the run had begun.
        activity.getUpdateInProgress().set(true);
        activity.startPlaylistDownload(playlist);
        assertTrue(AppHost.runUntil(() -> !activity.getUpdateInProgress().get(), 30_000));
    }

    @Test
    public void aFailingFileCountsOncePerRunAndIsSkippedAtTheThirdSoThePlaylistStarts() throws Exception {
        MainActivity activity = launchWithoutHeartbeat();
        Playlist list = playlist(activity, "1",
                "{\"type\":\"image\",\"url\":\"/media/sample.png\",\"duration\":5},"
                        + "{\"type\":\"image\",\"url\":\"/media/missing.png\",\"duration\":5}");

        download(activity, list);
        // One failed run gives a count of 1, and since that item is not given up yet, nothing
        // plays.
        assertEquals(Integer.valueOf(1), activity.getRetryCounts().get(MISSING));
        assertFalse("not yet given up: nothing plays", activity.playerContainer.getVisibility() == View.VISIBLE);

        // Presetting 2 matches two earlier failed runs; the next run on the same playlist adds
        // one, reaching 3, so the file is dropped and the remaining single item starts.
        activity.getRetryCounts().put(MISSING, 2);
        download(activity, list);
        assertEquals("the same playlist keeps its count", Integer.valueOf(3), activity.getRetryCounts().get(MISSING));
        assertEquals(View.VISIBLE, activity.playerContainer.getVisibility());
        assertEquals(1, activity.playlistItems.size());
        assertTrue(activity.storageManager.isDownloaded(HOST + "/media/sample.png"));
    }

    @Test
    public void aRetryRunWaitsForItsOwnAttemptNotThePreviousRunsFailure() throws Exception {
        Path later = server.filesDir().resolve("media/later.png");
        // Removed first so the first run fails even if an earlier run left the copy behind.
        Files.deleteIfExists(later);
        MainActivity activity = launchWithoutHeartbeat();
        Playlist list = playlist(activity, "1", "{\"type\":\"image\",\"url\":\"/media/later.png\",\"duration\":5}");
        download(activity, list);
        assertEquals(Integer.valueOf(1), activity.getRetryCounts().get(HOST + "/media/later.png"));

        // With the file now present, the second run succeeds and the count stays at 1, showing the
        // run judged its own fetch rather than the first run's failure.
        Files.copy(server.filesDir().resolve("media/sample.png"), later);
        download(activity, list);
        assertEquals(Integer.valueOf(1), activity.getRetryCounts().get(HOST + "/media/later.png"));
        assertEquals("swapped in once the file came", View.VISIBLE, activity.playerContainer.getVisibility());
    }

    @Test
    public void aChangedPlaylistClearsTheFailureCountsAndTheSameOneKeepsThem() throws Exception {
        MainActivity activity = launchWithoutHeartbeat();
        String page = "{\"type\":\"app\",\"url\":\"" + HOST + "/media/webapp/index.html\",\"duration\":5}";
        Playlist v1 = playlist(activity, "1", page);

        // Same playlistId and version count as the same playlist; a new version does not.
        assertTrue(v1.isSameAs(playlist(activity, "1", page)));
        assertFalse(v1.isSameAs(playlist(activity, "2", page)));
        // Without a playlistId, a renamed copy with the same items still counts as the same, but a
        // copy with an empty item list does not, so the items decide here.
        Playlist noId = (Playlist) activity.getJsonParser().fromJson("{\"items\":[" + page + "]}", Playlist.class);
        assertTrue(noId.isSameAs(noId.copy(noId.getItems(), null, "renamed", null, null, null, null, null)));
        assertFalse(noId.isSameAs(noId.copy(java.util.Collections.emptyList(), null, null, null, null, null, null, null)));

        // Pending v1 and an identical download: the counts survive, and the cleared pending
        // playlist shows the download was swapped in.
        activity.setPendingPlaylist(v1);
        activity.getRetryCounts().put(MISSING, 2);
        download(activity, playlist(activity, "1", page));
        assertEquals(Integer.valueOf(2), activity.getRetryCounts().get(MISSING));
        assertNull("swapped in", activity.getPendingPlaylist());

        activity.setPendingPlaylist(v1);
        // Version 2 differs from the pending v1, so all retry counts are cleared and MISSING reads
        // null.
        download(activity, playlist(activity, "2", page));
        assertNull(activity.getRetryCounts().get(MISSING));
    }

    @Test
    public void theUpdateTimerSyncsAtTheEarliestTimeMoreThanASecondAhead() throws Exception {
        MainActivity activity = AppHost.launch();
        // Half a second for startup work, then the log is cleared so only syncs started by the
        // timer below are counted.
        AppHost.run(500);
        ShadowLog.clear();
        // The retry times are wall-clock milliseconds, so the arguments below are offsets from
        // currentTimeMillis.
        long now = System.currentTimeMillis();

        // now + 500 is less than a second ahead and is dropped, leaving now + 2,500: no sync by
        // 1.8 s, then one within the next 2 s.
        activity.scheduleUpdateRetry(now + 500, now + 2_500);
        assertFalse("a time under a second ahead is dropped", AppHost.runUntil(() -> timedSyncs() > 0, 1_800));
        assertTrue(AppHost.runUntil(() -> timedSyncs() > 0, 2_000));

        ShadowLog.clear();
        // null gives no time, and +800 is under a second ahead, so neither can set a timer.
        activity.scheduleUpdateRetry(null, System.currentTimeMillis() + 800);
        assertFalse("no usable time, no timer", AppHost.runUntil(() -> timedSyncs() > 0, 1_500));
    }

    private static long timedSyncs() {
        // force and manual both false mark a sync started by the timer, unlike the forced, manual
        // one logged on reconnect.
        return ShadowLog.getLogsForTag("PlayerManager").stream()
                .filter(log -> log.msg.contains("Sync (force=false, manual=false)")).count();
    }

    @Test
    public void offlineShowsTheIndicatorAndStopsHeartbeatsAndBackOnlineItSyncsAgain() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = activity.getDeviceId();
        assertTrue(AppHost.runUntil(() -> heartbeats(id) >= 1, 10_000));

        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // A capabilities object with nothing set, placed on the active network, makes the device
        // look offline.
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        thirtySeconds();
        assertEquals(View.VISIBLE, activity.offlineIndicator.getVisibility());
        int sent = heartbeats(id);
        // Two more 30 s periods must add no heartbeat while offline.
        thirtySeconds();
        thirtySeconds();
        assertEquals("no heartbeat while offline", sent, heartbeats(id));

        ShadowLog.clear();
        // goOnline restores the network; within one period the indicator hides and a forced,
        // manual sync is logged.
        StartPlayer.goOnline(activity);
        thirtySeconds();
        assertEquals(View.GONE, activity.offlineIndicator.getVisibility());
        assertTrue(ShadowLog.getLogsForTag("PlayerManager").stream().anyMatch(log -> log.msg.contains("Sync (force=true, manual=true)")));
        thirtySeconds();
        assertTrue("heartbeats again", AppHost.runUntil(() -> heartbeats(id) > sent, 5_000));
    }

    private static void thirtySeconds() throws InterruptedException {
        // 30 s of main looper time fires the periodic timers, then 300 ms more through AppHost.run
        // lets the work they started reach the server before counts are read.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(30));
        AppHost.run(300);
    }

    private int heartbeats(String deviceId) {
        com.google.gson.JsonObject device = JsonParser.parseString(server.devicesJson()).getAsJsonObject()
                .getAsJsonObject("devices").getAsJsonObject(deviceId);
        // A device the server has not heard from yet counts as zero heartbeats instead of failing
        // the test.
        if (device == null) {
            return 0;
        }
        int count = 0;
        for (com.google.gson.JsonElement message : device.getAsJsonArray("received")) {
            if ("heartbeat".equals(message.getAsJsonObject().get("event").getAsString())) {
                count++;
            }
        }
        return count;
    }
}
