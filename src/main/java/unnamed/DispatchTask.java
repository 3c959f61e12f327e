/*
 * Packs one of several deferred actions into a Runnable, where the byte kind picks the branch in
 * run and first and second are cast to the types that branch expects, so a task built with the
 * wrong pair for its kind fails with a ClassCastException only when it runs. The branches release
 * a semaphore around a wrapped runnable, forward AppWebViewManager events, prepare a loaded page,
 * load a playlist item into the activity's player, rebuild the download rows, and deliver values
 * to callbacks. Kind 18 posts a kind 19 task on the scroll view, so the scroll bar check always
 * follows a rebuild.
 */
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
    /**
     * Selects the branch in run; a value with no case, such as 5 through 16, makes run return
     * without doing anything.
     */
    public final byte kind;
    /**
     * Cast per kind: a Semaphore for 0, an AppWebViewManager for 1 to 4, a MainActivity for 17 and
     * 18, and a ScrollView for 19.
     */
    public final Object first;
    public final Object second;

    /**
     * Takes kind last; case 18 builds its kind 19 task this way, with the scroll view first and
     * the activity second.
     */
    public DispatchTask(Object first, Object second, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Semaphore taskGuard = (Semaphore) this.first;
                Runnable runnable = (Runnable) this.second;
                // The finally returns the permit even when the wrapped runnable throws, and that
                // exception still propagates out of run.
                try {
                    runnable.run();
                } finally {
                    taskGuard.release();
                }
                return;
            }
            case 1:
                AppWebViewManager.onAdvanceFired((AppWebViewManager) this.first, (KeepAliveCallback) this.second);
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
                // Clears the grace runnable before any other step, so it is cleared even if the
                // page-ready callback below throws.
                AppWebViewManager.setGraceRunnable(appWebViewManager, null);
                try {
                    // Injects a style element that hides the video controls and the tap highlight;
                    // any exception here is swallowed so the page-ready callback below still runs.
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
                    // A null playerView throws through Kotlin's uninitialized-property check; the
                    // throw null after it is never reached.
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                // Detaching and then reattaching rebinds the view to whatever exoPlayer holds at
                // this moment, which may be null.
                playerView.setPlayer(null);
                playerView = mainActivity.playerView;
                if (playerView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerView");
                    throw null;
                }
                playerView.setPlayer(mainActivity.exoPlayer);
                ExoPlayer player = mainActivity.exoPlayer;
                if (player != null) {
                    String url = playlistItem.getUrl();
                    // A null url leaves uri null, and the item is still built and set.
                    Uri uri = url != null ? Uri.parse(url) : null;
                    MediaItem mediaItem = new MediaItem.Builder().setMediaId("").setUri(uri).build();
                    // The previous playlist is dropped entirely and replaced by this one item.
                    player.setMediaItem(mediaItem);
                }
                // exoPlayer is reread before each call, and each step is skipped on its own when
                // the field is null.
                player = mainActivity.exoPlayer;
                if (player != null) {
                    player.prepare();
                }
                player = mainActivity.exoPlayer;
                if (player != null) {
                    // Playback begins once the player becomes ready, without a separate play call.
                    player.setPlayWhenReady(true);
                }
                return;
            }
            case 18: {
                MainActivity mainActivity = (MainActivity) this.first;
                LinkedHashMap items = (LinkedHashMap) this.second;
                // Clearing the shared map first means it ends up holding only the names in items,
                // each mapped to its new row views.
                ConcurrentHashMap rows = mainActivity.downloadRows;
                rows.clear();
                ViewGroup container = mainActivity.downloadItemsContainer;
                if (container == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                    throw null;
                }
                container.removeAllViews();
                LayoutInflater inflater = LayoutInflater.from(mainActivity);
                // Rows are added in the map's iteration order, which for a LinkedHashMap is
                // insertion order by default.
                for (Map.Entry entry : (Set<Map.Entry>) items.entrySet()) {
                    String name = (String) entry.getKey();
                    Set pending = (Set) entry.getValue();
                    container = mainActivity.downloadItemsContainer;
                    if (container == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                        throw null;
                    }
                    // attachToRoot false applies the container's layout params but leaves the row
                    // detached until addView below.
                    View row = inflater.inflate(R.layout.item_download_row, container, false);
                    // These getClass calls throw a NullPointerException when the row or a
                    // looked-up child view is null.
                    row.getClass();
                    View nameView = row.findViewById(R.id.text_name);
                    nameView.getClass();
                    TextView nameText = (TextView) nameView;
                    View statusView = row.findViewById(R.id.text_status);
                    statusView.getClass();
                    TextView statusText = (TextView) statusView;
                    View percentView = row.findViewById(R.id.text_percent);
                    percentView.getClass();
                    DownloadRowViews rowViews = new DownloadRowViews(row, nameText, statusText, (TextView) percentView);
                    nameText.setText(name);
                    // An empty pending set shows the done status and any other set shows queued;
                    // for example, a name mapped to two pending entries reads queued.
                    statusText.setText(mainActivity.getString(pending.isEmpty() ? R.string.download_status_done : R.string.download_status_queued));
                    container = mainActivity.downloadItemsContainer;
                    if (container == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                        throw null;
                    }
                    container.addView(row);
                    rows.put(name, rowViews);
                }
                container = mainActivity.downloadItemsContainer;
                if (container == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                    throw null;
                }
                ViewParent parent = container.getParent();
                ScrollView scrollView = parent instanceof ScrollView ? (ScrollView) parent : null;
                if (scrollView != null) {
                    // Posting runs kind 19 later on the scroll view's queue rather than
                    // immediately, while the newly added rows are not yet measured.
                    scrollView.post(new DispatchTask(scrollView, mainActivity, (byte) 19));
                }
                return;
            }
            case 19: {
                View scrollView = (ScrollView) this.first;
                View container = ((MainActivity) this.second).downloadItemsContainer;
                if (container == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadItemsContainer");
                    throw null;
                }
                // Enables the bar only when the content is taller than the scroll view; for
                // example, a 1200 pixel container in an 800 pixel scroll view enables it, and
                // equal heights disable it.
                scrollView.setVerticalScrollBarEnabled(container.getHeight() > scrollView.getHeight());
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
