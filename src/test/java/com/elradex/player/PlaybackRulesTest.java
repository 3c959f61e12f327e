/*
 * Checks how MainActivity turns a parsed playlist into what is on screen: the image scale type and
 * video resize mode chosen from the item, the playlist or a default fit; how long an image or a
 * missing file stays before the index moves; how a failing video and a web app hand over to the
 * next view; and how rotation combines a playlist orientation with manual turns. Each test
 * launches the activity and builds playlists with the activity's own JSON parser. It then starts
 * them by setting the playback fields directly or through playPlaylist or finalizeUpdate, and
 * moves the main looper clock across each timing edge.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.media3.ui.AspectRatioFrameLayout;
import com.bumptech.glide.Glide;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import unnamed.Playlist;

/** The playback rules the playing job rests on: fit, item timing, missing files, rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackRulesTest {

    /**
     * Runs after each test so the next one starts with a fresh Glide instance rather than the one
     * the previous activity used.
     */
    @After
    public void releaseGlide() {
        Glide.tearDown();
    }

    private static Playlist playlist(MainActivity activity, String json) {
        // The activity's parser is used so keys such as fit, displayMode and orientation are read
        // exactly as the app reads them.
        return (Playlist) activity.getJsonParser().fromJson(json, Playlist.class);
    }

    /** A small PNG in the app's cache directory, as a file:// URL. */
    private static String imageFile(MainActivity activity) throws IOException {
        // The name is fixed, so calling this twice in one test rewrites the same file and returns
        // the same URL.
        File image = new File(activity.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Under the class's native graphics mode this encodes real PNG bytes, so the image can
            // actually be decoded when played.
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + image.getAbsolutePath();
    }

    private static void play(MainActivity activity, Playlist playlist, int index) {
        // playCurrentItem reads these three fields, so all must be set before the call;
        // currentPlaylist supplies the playlist-level fit when an item has none.
        activity.currentPlaylist = playlist;
        activity.playlistItems = playlist.getItems();
        activity.currentIndex = index;
        activity.playCurrentItem();
    }

    @Test
    public void fitComesFromTheItemThenThePlaylistThenContain() {
        MainActivity activity = AppHost.launch();
        String items = "\"items\":["
                + "{\"type\":\"image\",\"url\":\"https://cdn.example/a.png\",\"duration\":5},"
                + "{\"type\":\"image\",\"url\":\"https://cdn.example/b.png\",\"duration\":5,\"displayMode\":\"fill\"},"
                + "{\"type\":\"video\",\"url\":\"https://cdn.example/c.mp4\",\"duration\":5}]";
        // Both playlists share the same three items, so only the playlist-level fit differs
        // between them.
        Playlist cover = playlist(activity, "{\"fit\":\"cover\"," + items + "}");
        Playlist none = playlist(activity, "{" + items + "}");

        // Item 0 has no displayMode, so the playlist's cover applies and maps to CENTER_CROP; item
        // 1's fill overrides it with FIT_XY.
        play(activity, cover, 0);
        assertEquals(ImageView.ScaleType.CENTER_CROP, activity.imagePlayerView.getScaleType());
        play(activity, cover, 1);
        assertEquals(ImageView.ScaleType.FIT_XY, activity.imagePlayerView.getScaleType());
        // With neither an item fit nor a playlist fit, contain is used, which maps to FIT_CENTER
        // for images.
        play(activity, none, 0);
        assertEquals(ImageView.ScaleType.FIT_CENTER, activity.imagePlayerView.getScaleType());
        // The video item follows the same rule on the player view: cover gives RESIZE_MODE_ZOOM,
        // and no fit gives RESIZE_MODE_FIT.
        play(activity, cover, 2);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_ZOOM, activity.playerView.getResizeMode());
        play(activity, none, 2);
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, activity.playerView.getResizeMode());
    }

    @Test
    public void imagesRunTheirDurationOrEightSecondsAndMissingCachedFilesAreSkippedAfterTwo() throws Exception {
        MainActivity activity = AppHost.launch();
        String file = imageFile(activity);
        Playlist list = playlist(activity, "{\"items\":["
                + "{\"type\":\"image\",\"url\":\"" + file + "\"},"
                + "{\"type\":\"image\",\"url\":\"file:///nowhere/missing.png\",\"duration\":30},"
                + "{\"type\":\"image\",\"url\":\"" + file + "\",\"duration\":3}]}");

        activity.currentPlaylist = list;
        activity.playPlaylist(list, 0);
        // The clock is only advanced once the first image is on screen, so the offsets below count
        // from its display.
        assertTrue(AppHost.runUntil(() -> activity.imagePlayerView.getDrawable() != null, 10_000));
        // Item 0 has no duration, so the 8 s default applies, and at 7.8 s it is still showing.
        ShadowLooper.idleMainLooper(7_800, TimeUnit.MILLISECONDS);
        assertEquals("no duration: 8 s", 0, activity.currentIndex);
        // 7.8 + 0.3 = 8.1 s, past the default, so the index moves to the missing file.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(1, activity.currentIndex);

        // The missing file is dropped after 2 s despite its duration of 30: at 1.6 s it still
        // holds the index, and at 1.6 + 0.5 = 2.1 s the third item is current.
        ShadowLooper.idleMainLooper(1_600, TimeUnit.MILLISECONDS);
        assertEquals("missing file waits 2 s, not its 30", 1, activity.currentIndex);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(2, activity.currentIndex);
    }

    @Test
    public void aVideoThatFailsIsSkippedAtOnceAndItsViewStaysGoneUnderTheNextItem() throws Exception {
        MainActivity activity = AppHost.launch();
        File video = new File(activity.getCacheDir(), "bad.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        Playlist list = playlist(activity, "{\"items\":[{\"type\":\"video\",\"url\":\"file://" + video.getAbsolutePath() + "\"},"
                + "{\"type\":\"image\",\"url\":\"" + imageFile(activity) + "\",\"duration\":30}]}");
        // uptimeMillis is Robolectric's simulated clock, so the elapsed time below measures how
        // far the looper advanced, not wall time.
        long start = android.os.SystemClock.uptimeMillis();
        play(activity, list, 0);
        assertTrue(AppHost.runUntil(() -> activity.currentIndex == 1, 1_000));
        assertTrue("skipped before its freeze-frame's 1.5 s", android.os.SystemClock.uptimeMillis() - start < 1500);
        // Two more seconds let any delayed view change from the failed video run, and the player
        // view must still be gone beneath the image.
        AppHost.run(2_000);
        assertEquals(android.view.View.GONE, activity.playerView.getVisibility());
    }

    @Test
    public void aWebAppWithARelativeUrlLoadsFromTheApiHost() {
        MainActivity activity = AppHost.launch();
        activity.setPendingPlaylist(playlist(activity, "{\"items\":[{\"type\":\"app\",\"url\":\"/media/webapp/index.html\",\"duration\":5}]}"));
        // finalizeUpdate swaps in the pending playlist and starts it; the relative URL must come
        // out prefixed with the API host.
        activity.finalizeUpdate();
        assertEquals(PlaylistPlaybackTest.HOST + "/media/webapp/index.html",
                shadowOf(activity.appWebViewManager.activeView()).getLastLoadedUrl());
    }

    @Test
    public void aWebAppTakesOverFromTheFreezeFrameWithThePlaylistsTransitionWhenRevealedAndRunsItsWholeSlot() throws Exception {
        MainActivity activity = AppHost.launch();
        String file = imageFile(activity);
        Playlist list = playlist(activity, "{\"items\":[{\"type\":\"image\",\"url\":\"" + file + "\",\"duration\":2},"
                + "{\"type\":\"app\",\"url\":\"" + PlaylistPlaybackTest.HOST + "/media/webapp/index.html\",\"duration\":20},"
                + "{\"type\":\"image\",\"url\":\"" + file + "\"}],\"transition\":\"Fade\"}");
        activity.currentPlaylist = list;
        activity.playPlaylist(list, 0);
        assertTrue(AppHost.runUntil(() -> activity.imagePlayerView.getDrawable() != null, 10_000));
        // Advancing in 50 ms steps records the handover to the web app to within 50 ms, and the 20
        // s slot below is measured from that point.
        while (activity.currentIndex == 0) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        long start = android.os.SystemClock.uptimeMillis();
        assertEquals("the last frame covers the change", android.view.View.VISIBLE, activity.transitionSnapshotView.getVisibility());

        // No page-finished event here: the page-ready fallback reveals it after 10 s.
        ShadowLooper.idleMainLooper(10_800, TimeUnit.MILLISECONDS);
        // At 10.8 s the web app is still the current item, with its 20 s slot not yet used up.
        assertEquals(1, activity.currentIndex);
        assertEquals(android.view.View.VISIBLE, activity.appWebViewManager.activeView().getVisibility());
        assertEquals(android.view.View.GONE, activity.transitionSnapshotView.getVisibility());
        assertEquals("faded out by the playlist's Fade, not cut", 0f, activity.transitionSnapshotView.getAlpha(), 0f);
        // Idles exactly the time left until start + 19.8 s; for example, if the clock reads start
        // + 10,800 it idles 9,000 ms, so the slot is shown to count from the handover rather than
        // from the reveal.
        ShadowLooper.idleMainLooper(start + 19_800 - android.os.SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertEquals(1, activity.currentIndex);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // 19.8 + 0.3 = 20.1 s, past the 20 s duration, so the third item is current.
        assertEquals(2, activity.currentIndex);
    }

    @Test
    @Config(qualifiers = "land")
    public void rotationAddsThePlaylistOrientationsBaseAndSwapsTheSizeOnQuarterTurns() {
        MainActivity activity = AppHost.launch();

        // The file does not exist, yet the rotation from the playlist's orientation is applied.
        activity.playPlaylist(playlist(activity, "{\"orientation\":\"Portrait\",\"items\":[{\"type\":\"image\",\"url\":\"file:///nowhere/a.png\"}]}"), 0);
        assertEquals("a portrait playlist on a landscape screen turns 90", 90, activity.rotationDegrees);
        // The manual turn adds to the 90 base: 90 + (-180) = -90, which is normalised to 270.
        activity.applyRotation(-180);
        assertEquals(270, activity.rotationDegrees);
        assertEquals(270f, activity.imagePlayerView.getRotation(), 0f);
        // 270 is a quarter turn, so the image view is laid out with the container's height as its
        // width and the container's width as its height.
        FrameLayout.LayoutParams swapped = (FrameLayout.LayoutParams) activity.imagePlayerView.getLayoutParams();
        assertEquals(activity.playerContainer.getHeight(), swapped.width);
        assertEquals(activity.playerContainer.getWidth(), swapped.height);

        // The -180 turn is kept while the base changes, and a result of 180 means a landscape
        // playlist on this screen adds no base; a half turn needs no size swap, so MATCH_PARENT
        // returns.
        activity.setOrientationMode("landscape");
        assertEquals(180, activity.rotationDegrees);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, activity.imagePlayerView.getLayoutParams().width);
    }
}
