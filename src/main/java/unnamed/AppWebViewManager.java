/*
 * Drives two WebViews as a double buffer for timed web app items: the view at activeIdx is shown,
 * and preload fills the other, standby view with an upcoming URL so that load can swap to it at
 * once. load arms a slot timer that runs onExpired after the item's duration. On a direct load,
 * load hides the active view, installs a page-ready callback and posts a 10 s fallback that runs
 * that callback anyway. pauseAdvanceTimer, resumeAdvanceTimer and keepAlive re-arm that same slot
 * timer and carry the remaining time across pauses. hideAll and destroy remove every pending
 * runnable, and the static accessors at the end expose private state to helpers that are given the
 * manager.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppWebViewManager {
    public static final Companion Companion = new Companion(null);
    /**
     * Grace for template and design URLs. graceMsFor picks among the three grace constants, and
     * the choice is stored in currentGraceMs.
     */
    private static final long PAGE_READY_GRACE_DESIGN_MS = 800;
    private static final long PAGE_READY_GRACE_MS = 1500;
    private static final long PAGE_READY_GRACE_YOUTUBE_MS = 4000;
    /**
     * How long after a direct loadUrl the fallback waits before running the page-ready callback
     * whether or not readiness was signalled.
     */
    private static final long PAGE_READY_MAX_WAIT_MS = 10000;
    private static final String TAG = "AppWebViewManager";
    /**
     * Index (0 or 1) of the shown view in views and overlays; the standby is always 1 - activeIdx.
     * Only the preload-hit path of load flips it, and hideAll leaves it unchanged.
     */
    private int activeIdx;
    /**
     * Set by handleActiveLoadFailure and cleared by load, retryActiveLoad and hideAll; while it is
     * set, isPageReady is false and refresh retries instead of reloading.
     */
    private boolean activeLoadFailed;
    /**
     * When true, any timer that load or keepAlive arms is paused right after posting, so a pause
     * outlives item changes until resume or hideAll.
     */
    private boolean advancePaused;
    /**
     * Time saved by pauseAdvanceTimer for resumeAdvanceTimer to repost; never below 1000 ms.
     */
    private long advanceRemainingMs;
    private Runnable advanceRunnable;
    /**
     * Uptime when the current slot timer was last posted; pauseAdvanceTimer subtracts it from
     * advanceTotalMs to get the time left.
     */
    private long advanceScheduledAtMs;
    private long advanceTotalMs;
    private final Lazy blackVideoPoster;
    private String currentUrl;
    /**
     * Starts at the 1500 ms default and is recomputed by graceMsFor on each direct load.
     */
    private long currentGraceMs;
    private Runnable graceRunnable;
    private final Handler mainHandler;
    /**
     * Non-null from a direct load until the fallback fires or cancelGraceAndFallback or
     * clearOnPageReadyCallback runs; isPageLoading reports exactly this.
     */
    private AppCallback onPageReadyCallback;
    /**
     * Entries may be null (see the masked constructor), so every use checks for null first.
     */
    private final View[] overlays;
    private Runnable pageReadyFallbackRunnable;
    private boolean preloadFinished;
    private Runnable preloadGraceRunnable;
    /**
     * URL currently loading or loaded in the standby view; load only uses the standby when this
     * matches and preloadFinished is true.
     */
    private String preloadedUrl;
    private final StorageManager storageManager;
    private final WebView[] views;

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Both views get identical settings here, so either one can act as the active or the standby
     * view.
     */
    public AppWebViewManager(WebView firstView, WebView secondView, Handler mainHandler, StorageManager storageManager, View firstOverlay, View secondOverlay) {
        this.storageManager = storageManager;
        this.mainHandler = mainHandler;
        this.views = new WebView[]{firstView, secondView};
        this.overlays = new View[]{firstOverlay, secondOverlay};
        this.blackVideoPoster = LazyKt.lazy(new BlackVideoPosterInitializer((byte) 0));
        this.currentGraceMs = PAGE_READY_GRACE_MS;
        configureWebView(firstView);
        configureWebView(secondView);
    }

    /**
     * Default-argument form: bit 16 of mask replaces firstOverlay with null and bit 32 replaces
     * secondOverlay; for example, mask 48 builds the manager with no overlays.
     */
    public AppWebViewManager(WebView firstView, WebView secondView, Handler handler, StorageManager storageManager, View firstOverlay, View secondOverlay, int mask, DefaultConstructorMarker constructorMarker) {
        this(firstView, secondView, handler, storageManager, (mask & 16) != 0 ? null : firstOverlay, (mask & 32) != 0 ? null : secondOverlay);
    }

    /**
     * Clearing the reference before running the callback matters: if onExpired arms a new timer
     * through load or keepAlive, clearing afterwards would drop the new runnable, which then could
     * not be cancelled or paused.
     */
    public static final void onAdvanceFired(AppWebViewManager appWebViewManager, KeepAliveCallback onExpired) {
        appWebViewManager.advanceRunnable = null;
        onExpired.run();
    }

    public static final void onAppAdvanceFired(AppWebViewManager appWebViewManager, AppCallback onExpired) {
        appWebViewManager.advanceRunnable = null;
        onExpired.run();
    }

    /**
     * Also clears advancePaused, so the next item starts its timer running. Preload state is
     * dropped along with the active item's state.
     */
    public final void hideAll() {
        this.advancePaused = false;
        cancelAdvance();
        cancelGraceAndFallback();
        Runnable runnable = this.preloadGraceRunnable;
        if (runnable != null) {
            this.mainHandler.removeCallbacks(runnable);
        }
        this.preloadGraceRunnable = null;
        this.preloadedUrl = null;
        this.preloadFinished = false;
        this.currentUrl = null;
        this.activeLoadFailed = false;
        int i = 0;
        // Runs over both views; each stopLoading and onPause has its own try, so a failing view
        // cannot keep the other one from being hidden.
        do {
            View view = this.overlays[i];
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            this.views[i].setVisibility(View.GONE);
            try {
                this.views[i].stopLoading();
            } catch (Exception ignored) {
            }
            try {
                this.views[i].onPause();
            } catch (Exception ignored) {
            }
            i++;
        } while (i < 2);
    }

    public final boolean isPageLoading() {
        return this.onPageReadyCallback != null;
    }

    public final WebView activeView() {
        return this.views[this.activeIdx];
    }

    public final boolean isPageReady() {
        return this.views[this.activeIdx].getVisibility() == View.VISIBLE && !this.activeLoadFailed;
    }

    public final boolean isShowing() {
        for (WebView webView : this.views) {
            if (webView.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag is set even when no timer is armed, so the next timer that load or keepAlive arms
     * starts paused. The runnable is only removed from the handler, not dropped, so resume can
     * repost the same object.
     */
    public final void pauseAdvanceTimer() {
        this.advancePaused = true;
        Runnable runnable = this.advanceRunnable;
        if (runnable == null) {
            return;
        }
        this.mainHandler.removeCallbacks(runnable);
        long elapsed = SystemClock.uptimeMillis() - this.advanceScheduledAtMs;
        long remaining = this.advanceTotalMs - elapsed;
        // Floor of one second: for example, a 30000 ms slot paused after 29500 ms gives 500, which
        // is raised to 1000 so the item still shows briefly after resume.
        if (remaining < 1000) {
            remaining = 1000;
        }
        this.advanceRemainingMs = remaining;
        Log.i(TAG, "⏸ App-item timer paused (" + remaining + "ms remaining)");
    }

    /**
     * Re-arms the slot timer for the page already on show without touching the views; a duration
     * of zero or less falls back to 30 s.
     */
    public final void keepAlive(int durationSeconds, KeepAliveCallback onExpired) {
        cancelAdvance();
        if (durationSeconds <= 0) {
            durationSeconds = 30;
        }
        this.advanceRunnable = new DispatchTask(this, onExpired, (byte) 1);
        this.advanceTotalMs = durationSeconds * 1000L;
        this.advanceScheduledAtMs = SystemClock.uptimeMillis();
        this.mainHandler.postDelayed(this.advanceRunnable, this.advanceTotalMs);
        Log.i(TAG, "♻ Template kept alive — re-arming " + durationSeconds + "s timer, no reload.");
        // The timer is posted first and then paused, so a paused keepAlive(20) stores about 20000
        // ms remaining.
        if (this.advancePaused) {
            pauseAdvanceTimer();
        }
    }

    public final void retryActiveLoad() {
        String url = this.currentUrl;
        // Only acts after a failed load of a known URL; a healthy page or an empty manager is left
        // alone.
        if (url == null || !this.activeLoadFailed) {
            return;
        }
        this.activeLoadFailed = false;
        View view = this.overlays[this.activeIdx];
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        Log.d(TAG, "Network reconnected — reloading app URL: ".concat(url));
        WebView webView = this.views[this.activeIdx];
        // URLs containing "/api/apps/render/webpage" (case-insensitive) get compatibility
        // mixed-content mode and all others get never-allow. The setter is only called when the
        // mode differs.
        int mixedContentMode = StringsKt.contains(url, "/api/apps/render/webpage", true) ? WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        if (webView.getSettings().getMixedContentMode() != mixedContentMode) {
            webView.getSettings().setMixedContentMode(mixedContentMode);
        }
        this.views[this.activeIdx].loadUrl(url);
    }

    /**
     * A no-op unless paused; if paused with no timer armed, it only clears the flag.
     */
    public final void resumeAdvanceTimer() {
        if (this.advancePaused) {
            this.advancePaused = false;
            Runnable runnable = this.advanceRunnable;
            if (runnable == null) {
                return;
            }
            // Restarting the bookkeeping at resume lets a later pause measure elapsed time from
            // here: for example, remaining 1000, paused again 400 ms later, gives 600, which is
            // floored to 1000.
            this.advanceScheduledAtMs = SystemClock.uptimeMillis();
            this.advanceTotalMs = this.advanceRemainingMs;
            this.mainHandler.postDelayed(runnable, this.advanceRemainingMs);
            Log.i(TAG, "▶ App-item timer resumed (" + this.advanceRemainingMs + "ms)");
        }
    }

    public final void load(String url, int durationSeconds, AppCallback onReady, AppCallback onExpired) {
        // Drops any previous slot timer, grace runnable, fallback and page-ready callback before
        // anything new is armed.
        cancelAdvance();
        cancelGraceAndFallback();
        this.currentUrl = url;
        this.activeLoadFailed = false;
        if (durationSeconds <= 0) {
            durationSeconds = 30;
        }
        // The slot timer is armed before any page work, so the duration counts from this call and
        // not from when the page is revealed.
        this.advanceRunnable = new DispatchTask(this, onExpired, (byte) 2);
        this.advanceTotalMs = durationSeconds * 1000L;
        this.advanceScheduledAtMs = SystemClock.uptimeMillis();
        this.mainHandler.postDelayed(this.advanceRunnable, this.advanceTotalMs);
        Log.i(TAG, "⏱ App item started — " + durationSeconds + "s slot armed (reveal follows page-ready).");
        if (this.advancePaused) {
            pauseAdvanceTimer();
        }
        RevealCallback revealCallback = new RevealCallback(onReady, (byte) 0);
        // Intrinsics.areEqual tolerates a null preloadedUrl. A preload that has started but not
        // finished does not count as a hit and falls through to a direct load.
        if (Intrinsics.areEqual(this.preloadedUrl, url) && this.preloadFinished) {
            Log.d(TAG, "Showing from preload (instant): ".concat(url));
            // The old active view is hidden and paused before the flip; its overlay is hidden too,
            // so no error view lingers over the swapped-in page.
            this.views[this.activeIdx].setVisibility(View.GONE);
            this.views[this.activeIdx].setAlpha(1.0f);
            View view = this.overlays[this.activeIdx];
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            try {
                this.views[this.activeIdx].onPause();
            } catch (Exception ignored) {
            }
            // The standby becomes active, and its preload bookkeeping is cleared so a later
            // preload can reuse the view that just went to the back.
            this.activeIdx = 1 - this.activeIdx;
            this.preloadedUrl = null;
            this.preloadFinished = false;
            Runnable preloadRunnable = this.preloadGraceRunnable;
            if (preloadRunnable != null) {
                this.mainHandler.removeCallbacks(preloadRunnable);
            }
            this.preloadGraceRunnable = null;
            this.views[this.activeIdx].setAlpha(1.0f);
            this.views[this.activeIdx].setVisibility(View.VISIBLE);
            View activeOverlay = this.overlays[this.activeIdx];
            if (activeOverlay != null) {
                activeOverlay.setVisibility(View.GONE);
            }
            // Posted rather than called directly, so onReady runs after load has returned.
            this.mainHandler.post(new RevealTask(revealCallback, (byte) 1));
            return;
        }
        Log.d(TAG, "Loading app URL (direct): ".concat(url));
        // Miss path: any preload in the standby is abandoned by stopping and pausing that view,
        // and the URL loads into the current active view, leaving activeIdx unchanged.
        Runnable pendingPreloadRunnable = this.preloadGraceRunnable;
        if (pendingPreloadRunnable != null) {
            this.mainHandler.removeCallbacks(pendingPreloadRunnable);
        }
        this.preloadGraceRunnable = null;
        try {
            this.views[1 - this.activeIdx].stopLoading();
        } catch (Exception ignored) {
        }
        try {
            this.views[1 - this.activeIdx].onPause();
        } catch (Exception ignored) {
        }
        this.preloadedUrl = null;
        this.preloadFinished = false;
        this.currentGraceMs = graceMsFor(url);
        // The active view stays hidden until the page-ready path reveals it.
        this.views[this.activeIdx].setVisibility(View.GONE);
        View activeOverlay = this.overlays[this.activeIdx];
        if (activeOverlay != null) {
            activeOverlay.setVisibility(View.GONE);
        }
        this.views[this.activeIdx].setAlpha(1.0f);
        // Installed before loadUrl, so events from this load already find the callback.
        this.onPageReadyCallback = new PageReadyCallback(this, revealCallback, (byte) 0);
        try {
            // Resumed because hideAll and the swap path pause views.
            this.views[this.activeIdx].onResume();
        } catch (Exception ignored) {
        }
        WebView webView = this.views[this.activeIdx];
        int mixedContentMode = StringsKt.contains(url, "/api/apps/render/webpage", true) ? WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
        if (webView.getSettings().getMixedContentMode() != mixedContentMode) {
            webView.getSettings().setMixedContentMode(mixedContentMode);
        }
        this.views[this.activeIdx].loadUrl(url);
        // The fallback is keyed on this url only for logging; it runs whatever page-ready callback
        // is pending when it fires.
        this.pageReadyFallbackRunnable = new DispatchTask(this, url, (byte) 3);
        this.mainHandler.postDelayed(this.pageReadyFallbackRunnable, PAGE_READY_MAX_WAIT_MS);
    }

    public final void applyRotation(int degrees, int width, int height, boolean portraitItem) {
        for (int index = 0; index < 2; index++) {
            // Posts through each view so the work runs on its UI thread. Both views are rotated,
            // so the standby already matches when it is swapped in.
            this.views[index].post(new ApplyToViewTask(width, height, this.views[index], portraitItem, degrees));
        }
    }

    /**
     * Loads the first app item of the playlist whose URL is among urls, other than the one on
     * show, into the standby view, so that a later load of that URL shows at once. force reloads
     * a URL that is already preloaded. May be called off the main thread.
     */
    public final void preload(Playlist playlist, Set<String> urls, boolean force) {
        // Picks the first app item in playlist order whose resolved URL is in urls and is not the
        // item already on show.
        String target = null;
        for (PlaylistItem item : playlist.getItems()) {
            // The "http" prefix check is case-sensitive and also covers https; any other URL is
            // treated as a path on the service host.
            String url = StringsKt.startsWith(item.getUrl(), "http", false) ? item.getUrl() : "https://api.player-service.example" + item.getUrl();
            if (StringsKt.equals(item.getType(), "app", true) && urls.contains(url) && !url.equals(this.currentUrl)) {
                target = url;
                break;
            }
        }
        if (target == null) {
            return;
        }
        final String url = target;
        // Preload state and the standby view are only touched inside this posted task, on the
        // handler's thread.
        this.mainHandler.post(() -> {
            // Without force, a repeat request for the URL already in the standby is ignored,
            // whether or not its load has finished.
            if (!force && url.equals(this.preloadedUrl)) {
                return;
            }
            Runnable pending = this.preloadGraceRunnable;
            if (pending != null) {
                this.mainHandler.removeCallbacks(pending);
            }
            this.preloadGraceRunnable = null;
            this.preloadedUrl = url;
            // Reset here and set again through markPreloadFinished, so load cannot swap to a
            // half-loaded page.
            this.preloadFinished = false;
            WebView standby = this.views[1 - this.activeIdx];
            // Kept hidden while loading, so the preload never appears on screen before load swaps
            // it in.
            standby.setVisibility(View.GONE);
            try {
                standby.onResume();
            } catch (Exception ignored) {
            }
            int mode = StringsKt.contains(url, "/api/apps/render/webpage", true) ? WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE : WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            if (standby.getSettings().getMixedContentMode() != mode) {
                standby.getSettings().setMixedContentMode(mode);
            }
            Log.d(TAG, "Preloading app URL: ".concat(url));
            standby.loadUrl(url);
        });
    }

    /** Reloads the page on show, or retries it when its load failed. */
    public final void refresh() {
        if (this.activeLoadFailed) {
            retryActiveLoad();
            return;
        }
        // With no current URL, as after hideAll or before the first load, nothing is reloaded.
        // reload does not re-arm the page-ready callback or fallback.
        if (this.currentUrl != null) {
            this.views[this.activeIdx].reload();
        }
    }

    /**
     * Leaves advancePaused and advanceRemainingMs untouched, so a pause survives cancelling and
     * re-arming.
     */
    public final void cancelAdvance() {
        Runnable runnable = this.advanceRunnable;
        if (runnable != null) {
            this.mainHandler.removeCallbacks(runnable);
        }
        this.advanceRunnable = null;
    }

    /**
     * Clearing onPageReadyCallback also makes isPageLoading false, so a page that becomes ready
     * later is not revealed for an item that was replaced.
     */
    public final void cancelGraceAndFallback() {
        Runnable runnable = this.graceRunnable;
        if (runnable != null) {
            this.mainHandler.removeCallbacks(runnable);
        }
        this.graceRunnable = null;
        Runnable fallbackRunnable = this.pageReadyFallbackRunnable;
        if (fallbackRunnable != null) {
            this.mainHandler.removeCallbacks(fallbackRunnable);
        }
        this.pageReadyFallbackRunnable = null;
        this.onPageReadyCallback = null;
    }

    public static final void clearOnPageReadyCallback(AppWebViewManager appWebViewManager) {
        appWebViewManager.onPageReadyCallback = null;
    }

    public static final void clearPageReadyFallbackRunnable(AppWebViewManager appWebViewManager) {
        appWebViewManager.pageReadyFallbackRunnable = null;
    }

    public final void configureWebView(WebView webView) {
        webView.setWebViewClient(new AppWebViewClient(this));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Cache-else-network serves cached copies even when they are stale, and reaches the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Lets media in app pages autoplay with no touch.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        // File access is allowed for the page itself, but file URLs may not read other files or
        // other origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // Exposes a HostBridge, built from the storage manager and the view's context, to page
        // scripts under this name; requireNonNull throws if the view has no context.
        webView.addJavascriptInterface(new HostBridge(this.storageManager, Objects.requireNonNull(webView.getContext())), "ElraDexHost");
        webView.setWebChromeClient(new AppWebViewChromeClient(this));
        // A black background keeps gaps black while a view loads or is hidden.
        webView.setBackgroundColor(Color.BLACK);
    }

    public final void destroy() {
        cancelAdvance();
        cancelGraceAndFallback();
        // The timer and preload fields are not reset, so the manager is not meant to be reused
        // after this.
        Runnable runnable = this.preloadGraceRunnable;
        if (runnable != null) {
            this.mainHandler.removeCallbacks(runnable);
        }
        for (WebView webView : this.views) {
            try {
                webView.stopLoading();
                // A plain client is set before destroy, so late page events no longer reach this
                // manager's client during teardown.
                webView.setWebViewClient(new WebViewClient());
                webView.destroy();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The bitmap is built on the first call and the same instance is returned after that.
     */
    public final Bitmap getBlackVideoPoster() {
        return (Bitmap) this.blackVideoPoster.getValue();
    }

    /**
     * Returns the active item's URL even while it is still loading or after its load has failed.
     */
    public final String loadedUrl() {
        return this.currentUrl;
    }

    /**
     * YouTube is checked first, case-insensitively: ".../render/template/youtube" gives 4000,
     * ".../apps/design/x" gives 800, and any other URL gives 1500.
     */
    public static long graceMsFor(String url) {
        if (StringsKt.contains(url, "YouTube", true)) {
            return PAGE_READY_GRACE_YOUTUBE_MS;
        }
        return (StringsKt.contains(url, "/render/template/", true) || StringsKt.contains(url, "/apps/design/", true)) ? PAGE_READY_GRACE_DESIGN_MS : PAGE_READY_GRACE_MS;
    }

    /**
     * From here on, static accessors and mutators expose private fields to helpers that hold the
     * manager.
     */
    public static final int getActiveIdx(AppWebViewManager appWebViewManager) {
        return appWebViewManager.activeIdx;
    }

    public static final View[] getErrorViews(AppWebViewManager appWebViewManager) {
        return appWebViewManager.overlays;
    }

    public static final Runnable getPreloadGraceRunnable(AppWebViewManager appWebViewManager) {
        return appWebViewManager.preloadGraceRunnable;
    }

    public static final AppCallback getOnPageReadyCallback(AppWebViewManager appWebViewManager) {
        return appWebViewManager.onPageReadyCallback;
    }

    public static final long getCurrentGraceMs(AppWebViewManager appWebViewManager) {
        return appWebViewManager.currentGraceMs;
    }

    public static final Runnable getGraceRunnable(AppWebViewManager appWebViewManager) {
        return appWebViewManager.graceRunnable;
    }

    public static final Handler getMainHandler(AppWebViewManager appWebViewManager) {
        return appWebViewManager.mainHandler;
    }

    public static final String getPreloadedUrl(AppWebViewManager appWebViewManager) {
        return appWebViewManager.preloadedUrl;
    }

    public static final void setGraceRunnable(AppWebViewManager appWebViewManager, Runnable runnable) {
        appWebViewManager.graceRunnable = runnable;
    }

    /**
     * Only sets the flag; showing an overlay and retrying are left to callers.
     */
    public static final void handleActiveLoadFailure(AppWebViewManager appWebViewManager) {
        appWebViewManager.activeLoadFailed = true;
    }

    /**
     * Marks the standby load complete, which turns on the instant path in load.
     */
    public static final void markPreloadFinished(AppWebViewManager appWebViewManager) {
        appWebViewManager.preloadFinished = true;
    }

    public static final Runnable getPageReadyFallbackRunnable(AppWebViewManager appWebViewManager) {
        return appWebViewManager.pageReadyFallbackRunnable;
    }

    public static final void setPreloadGraceRunnable(AppWebViewManager appWebViewManager, Runnable runnable) {
        appWebViewManager.preloadGraceRunnable = runnable;
    }

    public static final void revealActiveView(AppWebViewManager appWebViewManager, RevealCallback revealCallback) {
        // Visibility is set before the callback runs, so isPageReady is already true inside it
        // unless the load failed.
        appWebViewManager.views[appWebViewManager.activeIdx].setVisibility(View.VISIBLE);
        revealCallback.run();
    }

    /**
     * Clears its own field first, runs the pending page-ready callback once and then nulls it, so
     * a later ready signal finds nothing to run.
     */
    public static final void onPageReadyFallback(AppWebViewManager appWebViewManager, String url) {
        appWebViewManager.pageReadyFallbackRunnable = null;
        Log.d(TAG, "Page ready fallback triggered for: " + url);
        AppCallback appCallback = appWebViewManager.onPageReadyCallback;
        if (appCallback != null) {
            appCallback.run();
        }
        appWebViewManager.onPageReadyCallback = null;
    }

    public static final StorageManager getStorageManager(AppWebViewManager appWebViewManager) {
        return appWebViewManager.storageManager;
    }

    public static final WebView[] getViews(AppWebViewManager appWebViewManager) {
        return appWebViewManager.views;
    }

    public static String resolveMimeType(String url) {
        // Cuts the query and then the fragment before the extension lookup: "a/b.css?v=2#top"
        // becomes "a/b.css", which the platform maps to text/css.
        String withoutQuery = StringsKt.substringBefore(url, '?', url);
        String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(StringsKt.substringBefore(withoutQuery, '#', withoutQuery));
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
        if (mimeTypeFromExtension != null) {
            return mimeTypeFromExtension;
        }
        // These fallbacks test the whole URL in order; ".json" comes before ".js" because every
        // ".json" URL also contains ".js". For example, "x/render/app" gives text/html.
        if (StringsKt.contains(url, "/render/", true)) {
            return "text/html";
        }
        if (StringsKt.contains(url, ".json", true)) {
            return "application/json";
        }
        if (StringsKt.contains(url, ".js", true)) {
            return "application/javascript";
        }
        return StringsKt.contains(url, ".css", true) ? "text/css" : "application/octet-stream";
    }
}
