package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

/** Gives page videos a black poster instead of the WebView's default grey one. */
public final class AppWebViewChromeClient extends WebChromeClient {
    public final AppWebViewManager manager;

    public AppWebViewChromeClient(AppWebViewManager manager) {
        this.manager = manager;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return this.manager.getBlackVideoPoster();
    }
}
