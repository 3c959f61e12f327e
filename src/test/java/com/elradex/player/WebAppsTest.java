/*
 * Checks what the player's web views give app pages. Both views get a host bridge that reports
 * whether a URL is in the media cache. The WebViewClient answers a cached GET from the file on
 * disk, with a MIME type and encoding. A main-frame load error shows the offline overlay, and a
 * refresh hides it and loads the page again. The request helper builds WebResourceRequest objects
 * so client callbacks can be called directly, with no network.
 */
package com.elradex.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.HostBridge;

/** What app pages get: the ElraDexHost bridge, cached files served from disk, the offline overlay. */
@RunWith(RobolectricTestRunner.class)
public class WebAppsTest {
    /**
     * A URL whose cache file the first test writes; its .js ending is what the served MIME type is
     * checked against.
     */
    private static final String SCRIPT = "https://cdn.example/apps/clock/app.js";

    @Test
    public void appPagesGetTheHostBridgeAndCachedFilesFromDisk() throws Exception {
        MainActivity activity = AppHost.start().get();
        byte[] body = "console.log(1)".getBytes(StandardCharsets.UTF_8);
        // Writing straight to the cache path is all it takes for the URL to count as cached; no
        // download runs.
        Files.write(activity.storageManager.getCachedFile(SCRIPT).toPath(), body);

        // Both views are checked because either can be the active one, as the overlay choice in
        // the next test shows.
        for (int id : new int[] {R.id.app_player_view, R.id.app_player_view_b}) {
            WebView view = activity.findViewById(id);
            // Looked up by its JavaScript name on the view's shadow; a different object there
            // fails the cast.
            HostBridge bridge = (HostBridge) shadowOf(view).getJavascriptInterface("ElraDexHost");
            assertTrue(bridge.isCached(SCRIPT));
            assertFalse(bridge.isCached("https://cdn.example/apps/clock/missing.js"));
        }

        WebViewClient client = shadowOf((WebView) activity.findViewById(R.id.app_player_view)).getWebViewClient();
        WebView view = activity.findViewById(R.id.app_player_view);
        WebResourceResponse served = client.shouldInterceptRequest(view, request(SCRIPT, "GET", false));
        assertNotNull("a cached file is served from disk", served);
        // The MIME type doubles as the failure message; only its suffix is checked.
        assertTrue(served.getMimeType(), served.getMimeType().endsWith("/javascript"));
        assertEquals("UTF-8", served.getEncoding());
        // readAllBytes drains the served stream, which must match the bytes written above.
        assertArrayEquals(body, served.getData().readAllBytes());

        assertNull("a miss goes to the network",
                client.shouldInterceptRequest(view, request("https://cdn.example/apps/clock/missing.js", "GET", false)));
        // The same cached URL as a POST gets null, so the method alone decides this.
        assertNull("only GETs", client.shouldInterceptRequest(view, request(SCRIPT, "POST", false)));
    }

    @Test
    public void aFailedPageShowsTheOfflineOverlayUntilItIsRetried() {
        MainActivity activity = AppHost.start().get();
        String page = "https://cdn.example/apps/clock/index.html";
        // The two callbacks are left empty; this test only watches the overlay.
        activity.appWebViewManager.load(page, 30, () -> { }, () -> { });
        WebView active = activity.appWebViewManager.activeView();
        // Each view has its own overlay, so the one paired with the active view is chosen.
        View overlay = activity.findViewById(active.getId() == R.id.app_player_view
                ? R.id.app_offline_overlay : R.id.app_offline_overlay_b);

        WebViewClient client = shadowOf(active).getWebViewClient();
        // A main-frame request failing with a host lookup error, as a device without network would
        // report.
        client.onReceivedError(active, request(page, "GET", true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_INTERNET_DISCONNECTED";
            }
        });
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Loading about:blank changes the last loaded URL, so the final check proves refresh()
        // loaded the page again.
        active.loadUrl("about:blank");
        activity.appWebViewManager.refresh();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(page, shadowOf(active).getLastLoadedUrl());
    }

    /**
     * Only URL, method and main frame vary; it is never a redirect, has no gesture and no headers.
     */
    private static WebResourceRequest request(String url, String method, boolean mainFrame) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return mainFrame;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return method;
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
