package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.elradex.player.MainActivity;
import com.elradex.player.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Semaphore;

import kotlin.jvm.internal.Intrinsics;

/** Runnable whose action is selected by {@code kind} and applied to {@code first} and {@code second}. */
public final class DispatchTask implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;

    /**
     * Note the argument order: both operands come first and the kind comes last.
     */
    public DispatchTask(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        switch (kind) {
            case 0: {
                Semaphore taskGuard = (Semaphore) this.first;
                Runnable runnable = (Runnable) this.second;
                // The guard is released even when the runnable throws.
                try {
                    runnable.run();
                } finally {
                    taskGuard.release();
                }
                return;
            }
            case 1:
                AppWebViewManager.onAdvanceFired((AppWebViewManager) this.first, (ReporterCoroutine) this.second);
                return;
            case 2:
                AppWebViewManager.onAppAdvanceFired((AppWebViewManager) this.first, (AppCallback) this.second);
                return;
            case 3:
                AppWebViewManager.onPageReadyFallback((AppWebViewManager) this.first, (String) this.second);
                return;
            case 4: {
                AppWebViewManager appWebViewManager = (AppWebViewManager) this.first;
                WebView webView = (WebView) this.second;
                // The grace runnable is cleared first, so it cannot fire after the page has been
                // handled here.
                AppWebViewManager.setGraceRunnable(appWebViewManager, null);
                try {
                    // Failures in script injection are swallowed so that the page-ready callback
                    // below still runs.
                    webView.evaluateJavascript("(function() {\n    var style = document.createElement('style');\n    style.innerHTML = 'video::-webkit-media-controls { display:none !important; } video::-webkit-media-controls-enclosure { display:none !important; } * { -webkit-tap-highlight-color: rgba(0,0,0,0); }';\n    document.head.appendChild(style);\n})();", null);
                } catch (Exception ignored) {
                }
                AppCallback onPageReadyCallback = AppWebViewManager.getOnPageReadyCallback(appWebViewManager);
                if (onPageReadyCallback != null) {
                    onPageReadyCallback.run();
                }
                AppWebViewManager.clearOnPageReadyCallback(appWebViewManager);
                return;
            }
            case 17: {
                MainActivity mainActivity = (MainActivity) this.first;
                PlaylistItem playlistItem = (PlaylistItem) this.second;
                PlayerView playerView = mainActivity.playerView;
                if (playerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                // Detaching and then reattaching the player makes the view bind to it afresh.
                playerView.setPlayer(null);
                PlayerView playerView2 = mainActivity.playerView;
                if (playerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                playerView2.setPlayer(mainActivity.exoPlayer);
                ExoPlayer player = mainActivity.exoPlayer;
                if (player != null) {
                    String url = playlistItem.getStreamUrl();
                    // A null stream URL produces an entry with no local settings rather than a
                    // parse failure.
                    Uri uri = url != null ? Uri.parse(url) : null;
                    // The playlist always holds exactly one entry, with an empty media id.
                    MediaItem mediaItem = new MediaItem.Builder().setMediaId("").setUri(uri).build();
                    // The previous playlist is dropped entirely and replaced by this one item.
                    player.setMediaItem(mediaItem);
                }
                ExoPlayer player2 = mainActivity.exoPlayer;
                if (player2 != null) {
                    player2.prepare();
                }
                ExoPlayer player3 = mainActivity.exoPlayer;
                if (player3 != null) {
                    player3.setPlayWhenReady(true);
                }
                return;
            }
            case 18: {
                MainActivity mainActivity = (MainActivity) this.first;
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.second;
                ConcurrentHashMap concurrentHashMap = mainActivity.downloadRows;
                // The row map is cleared together with the views, so every key again maps to a row
                // that is currently shown.
                concurrentHashMap.clear();
                ViewGroup container = mainActivity.downloadItemsContainer;
                if (container == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                    throw null;
                }
                container.removeAllViews();
                LayoutInflater from = LayoutInflater.from(mainActivity);
                // Rows are added in the map's insertion order. Each row is keyed by its name, so a
                // later row with the same key replaces the map entry while both views stay shown.
                for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                    String str = (String) entry.getKey();
                    Set pending = (Set) entry.getValue();
                    LinearLayout linearLayout2 = mainActivity.downloadItemsContainer;
                    if (linearLayout2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                        throw null;
                    }
                    View inflate = from.inflate(R.layout.item_download_row, (ViewGroup) linearLayout2, false);
                    // getClass() throws NullPointerException on a null view, failing fast when the
                    // layout lacks an expected child.
                    inflate.getClass();
                    View findViewById = inflate.findViewById(R.id.text_name);
                    findViewById.getClass();
                    TextView textView = (TextView) findViewById;
                    View findViewById2 = inflate.findViewById(R.id.text_status);
                    findViewById2.getClass();
                    TextView textView2 = (TextView) findViewById2;
                    View findViewById3 = inflate.findViewById(R.id.text_percent);
                    findViewById3.getClass();
                    DownloadRowViews rowViews = new DownloadRowViews(inflate, textView, textView2, (TextView) findViewById3);
                    textView.setText(str);
                    // An empty pending set means the item is done; any pending entries show it as
                    // queued.
                    textView2.setText(mainActivity.getString(pending.isEmpty() ? R.string.download_status_done : R.string.download_status_queued));
                    ViewGroup linearLayout3 = mainActivity.downloadItemsContainer;
                    if (linearLayout3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                        throw null;
                    }
                    linearLayout3.addView(inflate);
                    concurrentHashMap.put(str, rowViews);
                }
                View linearLayout4 = mainActivity.downloadItemsContainer;
                if (linearLayout4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                    throw null;
                }
                ViewParent parent = linearLayout4.getParent();
                ScrollView scrollView = parent instanceof ScrollView ? (ScrollView) parent : null;
                if (scrollView != null) {
                    // Deferred to a later message on the scroll view's queue, because addView does
                    // not update the container's height right away.
                    scrollView.post(new DispatchTask(scrollView, mainActivity, (byte) 19));
                }
                return;
            }
            case 19: {
                View scrollView2 = (ScrollView) this.first;
                View linearLayout5 = ((MainActivity) this.second).downloadItemsContainer;
                if (linearLayout5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                    throw null;
                }
                // The scrollbar is shown only when the content is taller than the viewport.
                scrollView2.setVerticalScrollBarEnabled(linearLayout5.getHeight() > scrollView2.getHeight());
                return;
            }
            case 21:
                ((Consumer) this.first).accept(this.second);
                return;
            case 27:
                ((ResourcesCompat.FontCallback) this.first).onFontRetrieved((Typeface) this.second);
                return;
        }
    }
}
