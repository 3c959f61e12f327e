/*
 * Runs the paired path end to end against a ContentServer started before each test. pairAndAssign
 * gets the device paired and a playlist assigned; each test then watches the activity's views and
 * fields, and reads back through received and nowPlaying the events the server recorded for that
 * device. Together the tests cover the download screen, play order and durations, now_playing
 * reports, proof-of-play log batches and their flush on close, resuming after a restart, and a
 * video played to its end.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import contentserver.ContentServer;
import contentserver.StartPlayer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The playlist jobs as a new user meets them: the app is launched, paired through the stand-in and
 * given a playlist (a relative image, an absolute web app); it downloads, plays in order, reports
 * what it plays and uploads proof of play. Timers on the main looper (heartbeat, item durations,
 * log flush) run on the host's clock; downloads and uploads are real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaylistPlaybackTest {

    /**
     * Base of the API used in these tests: relative item URLs such as /media/sample.png are
     * expected back as HOST plus the path, and the other test classes reuse it.
     */
    static final String HOST = "https://api.player-service.example";
    /**
     * Two items, an image shown for 3 s and a web app for 2 s; their displayName values reappear
     * as assetName in the uploaded logs.
     */
    static final String PLAYLIST = "{\"playlistId\":\"pl\",\"version\":\"1\",\"name\":\"Lobby\",\"items\":["
            + "{\"type\":\"image\",\"url\":\"/media/sample.png\",\"duration\":3,\"displayName\":\"Picture\"},"
            + "{\"type\":\"app\",\"url\":\"" + HOST + "/media/webapp/index.html\",\"duration\":2,\"displayName\":\"Page\"}]}";

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        // Both run after every test, so each test gets its own server and a fresh Glide.
        server.stop();
        Glide.tearDown();
    }

    @Test
    public void assignedPlaylistDownloadsWithProgressRowsThenShowsItsFirstItem() throws Exception {
        MainActivity activity = AppHost.launch();
        pairAndAssign(activity, PLAYLIST);

        // One row per item, so a two-item playlist must show exactly two rows while downloading.
        assertTrue("download screen with one row per item", AppHost.runUntil(() ->
                activity.downloadProgressView.getVisibility() == View.VISIBLE
                        && activity.downloadItemsContainer.getChildCount() == 2, 20_000));
        assertTrue("first item on screen", AppHost.runUntil(() ->
                activity.playerContainer.getVisibility() == View.VISIBLE
                        && activity.imagePlayerView.getVisibility() == View.VISIBLE, 20_000));

        assertEquals(View.GONE, activity.downloadProgressView.getVisibility());
        // The expected text is built from the same string resource with 2 done of 2, so the assert
        // does not depend on the resource's wording.
        assertEquals(activity.getString(R.string.download_items_count, 2, 2), activity.downloadItemsCountText.getText().toString());
        assertEquals("100%", activity.downloadPercentageText.getText().toString());
        assertEquals(0, activity.currentIndex);
        // Downloads are recorded under the absolute URL, so the relative image path was resolved
        // against HOST before it was fetched.
        assertTrue(activity.storageManager.isDownloaded(HOST + "/media/sample.png"));
        assertTrue(activity.storageManager.isDownloaded(HOST + "/media/webapp/index.html"));
    }

    @Test
    public void itemsPlayInOrderForTheirDurationsAndWrapReportingEachAsNowPlaying() throws Exception {
        MainActivity activity = AppHost.launch();
        String deviceId = pairAndAssign(activity, PLAYLIST);
        assertTrue(AppHost.runUntil(() -> nowPlaying(deviceId).size() >= 1, 20_000));

        // Timing starts at the first now_playing report, slightly after the image appeared, so the
        // window is loose: at least 3 s for the duration, and under 8 s to rule out the
        // no-duration default.
        long started = SystemClock.uptimeMillis();
        assertTrue(AppHost.runUntil(() -> activity.currentIndex == 1, 10_000));
        long shown = SystemClock.uptimeMillis() - started;
        assertTrue("image shown for its 3 s (a failed load moves on after 2, no duration after 8): " + shown, shown >= 3000 && shown < 8000);
        // Three reports mean index 0, then 1, then 0 again after the 2 s app item.
        assertTrue("wrapped to the first item", AppHost.runUntil(() -> nowPlaying(deviceId).size() >= 3, 10_000));

        List<JsonObject> sent = nowPlaying(deviceId);
        assertEquals(0, sent.get(0).get("index").getAsInt());
        assertEquals(HOST + "/media/sample.png", sent.get(0).get("url").getAsString());
        assertEquals(1, sent.get(1).get("index").getAsInt());
        assertEquals("app", sent.get(1).get("mediaType").getAsString());
        assertEquals(0, sent.get(2).get("index").getAsInt());
    }

    @Test
    public void playedItemsAreUploadedAsProofOfPlayOnTheFlushTimer() throws Exception {
        MainActivity activity = AppHost.launch();
        String deviceId = pairAndAssign(activity, PLAYLIST);
        // Three reports cover both items and the wrap, and no log batch has been posted yet
        // because the flush timer has not fired.
        assertTrue("both items played", AppHost.runUntil(() -> nowPlaying(deviceId).size() >= 3, 25_000));
        assertTrue(received(deviceId, "logs").isEmpty());

        // Advancing the main looper by 30 s fires the flush timer; the upload itself is real,
        // hence the wait that follows.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(30));
        assertTrue("batch posted", AppHost.runUntil(() -> received(deviceId, "logs").size() >= 1, 10_000));

        // The batch's logs array is in play order, so the image comes first and the web app
        // second.
        JsonArray logs = received(deviceId, "logs").get(0).getAsJsonObject("payload").getAsJsonArray("logs");
        assertTrue(logs.size() >= 2);
        JsonObject first = logs.get(0).getAsJsonObject();
        assertEquals("Picture", first.get("assetName").getAsString());
        assertEquals("image", first.get("assetType").getAsString());
        assertEquals("Page", logs.get(1).getAsJsonObject().get("assetName").getAsString());
    }

    @Test
    public void closingSendsTheLastLogsAndARestartResumesAtTheItemSavedBeforeIt() throws Exception {
        ActivityController<MainActivity> first = AppHost.startOnline();
        String deviceId = pairAndAssign(first.get(), PLAYLIST);
        // Two reports mean the second item, index 1, is current when the activity is closed.
        assertTrue("on the second item", AppHost.runUntil(() -> nowPlaying(deviceId).size() >= 2, 25_000));
        // The count is taken just before closing, so the check below sees only what the close
        // sent.
        int posted = received(deviceId, "logs").size();
        first.pause().stop().destroy();
        assertTrue("closing sends what played since the last flush", AppHost.runUntil(() -> received(deviceId, "logs").size() > posted, 5_000));

        // A new activity on the same app data must report index 1 as its first item, which is the
        // third report overall, instead of starting again at 0.
        MainActivity second = AppHost.start().get();
        assertTrue(AppHost.runUntil(() -> nowPlaying(deviceId).size() >= 3, 20_000));
        assertEquals(1, nowPlaying(deviceId).get(2).get("index").getAsInt());
        assertEquals(1, second.currentIndex);
    }

    @Test
    public void aVideoAfterAnImagePlaysToItsEndAndThePlaylistMovesOn() throws Exception {
        // Called before launch; the label check below expects frames to reach a decoder named
        // host.h264.decoder.
        StartPlayer.addVideoDecoder();
        MainActivity activity = AppHost.launch();
        String deviceId = pairAndAssign(activity, "{\"playlistId\":\"pv\",\"version\":\"1\",\"transition\":\"Fade\",\"items\":["
                + "{\"type\":\"image\",\"url\":\"/media/sample.png\",\"duration\":2},"
                + "{\"type\":\"video\",\"url\":\"/media/sample.mp4\",\"displayName\":\"Clip\"}]}");
        assertTrue("video started", AppHost.runUntil(() -> activity.currentIndex == 1, 25_000));
        long started = SystemClock.uptimeMillis();
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        assertTrue("its frames go to the host's decoder", AppHost.runUntil(() ->
                "Video (host.h264.decoder)".equals(activity.playbackSnapshot().getTypeLabel()), 5_000));

        assertTrue("moved on after the video", AppHost.runUntil(() -> activity.currentIndex == 0, 15_000));
        long shown = SystemClock.uptimeMillis() - started;
        // The video item has no duration and timing starts once index 1 is seen, so a 2 s minimum
        // means the clip ran to its end rather than being skipped on an error.
        assertTrue("played its 2 s to the end (an error skips at once): " + shown, shown >= 2000);
        List<JsonObject> sent = nowPlaying(deviceId);
        assertEquals("video", sent.get(1).get("mediaType").getAsString());
        // After the video the playlist wraps, so the third report is index 0.
        assertEquals(0, sent.get(2).get("index").getAsInt());
    }

    /** Waits for the device's first heartbeat, pairs its code, assigns the playlist and lets the next heartbeat come. */
    private String pairAndAssign(MainActivity activity, String playlistJson) throws InterruptedException {
        String code = activity.getOrCreatePairingCode();
        // A one-element array lets the lambda store the id, since captured locals must be
        // effectively final.
        String[] id = new String[1];
        // pair returns null until the server knows the device, so this polls until a heartbeat has
        // registered it.
        assertTrue("device paired", AppHost.runUntil(() -> (id[0] = server.pair(code)) != null, 10_000));
        server.assignPlaylist(id[0], playlistJson, null, null);
        // 31 s of main looper time lets the heartbeat timer fire again, and its reply carries the
        // assignment.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(31));
        return id[0];
    }

    private List<JsonObject> nowPlaying(String deviceId) {
        // Payloads are kept in arrival order, so position n is the n-th item the device reported.
        List<JsonObject> payloads = new ArrayList<>();
        for (JsonObject message : received(deviceId, "now_playing")) {
            payloads.add(message.getAsJsonObject("payload"));
        }
        return payloads;
    }

    private List<JsonObject> received(String deviceId, String event) {
        // Re-parses the server's whole devices JSON on each call, so every result reflects the
        // messages received so far.
        JsonObject device = JsonParser.parseString(server.devicesJson()).getAsJsonObject()
                .getAsJsonObject("devices").getAsJsonObject(deviceId);
        // Fails the test if the server does not know the device, rather than returning an empty
        // list.
        assertNotNull(device);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : device.getAsJsonArray("received")) {
            if (event.equals(element.getAsJsonObject().get("event").getAsString())) {
                found.add(element.getAsJsonObject());
            }
        }
        return found;
    }
}
