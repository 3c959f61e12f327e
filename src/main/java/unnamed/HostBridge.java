package unnamed;

import android.content.Context;
import android.webkit.JavascriptInterface;

/** The "ElraDexHost" object app pages can ask whether a URL is in the player's cache. */
public final class HostBridge {
    public final StorageManager storageManager;

    public HostBridge(StorageManager storageManager, Context context) {
        this.storageManager = storageManager;
    }

    @JavascriptInterface
    public final boolean isCached(String url) {
        return this.storageManager.isCached(url);
    }
}
