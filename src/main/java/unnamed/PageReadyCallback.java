package unnamed;

/** Shows the active view once its page is ready, then runs the reveal callback. */
public final class PageReadyCallback implements AppCallback {
    public final AppWebViewManager manager;
    public final RevealCallback callback;
    public final byte kind;

    public PageReadyCallback(AppWebViewManager manager, RevealCallback callback, byte kind) {
        this.manager = manager;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppWebViewManager.revealActiveView(this.manager, this.callback);
    }
}
