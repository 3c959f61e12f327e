package unnamed;

import android.util.Log;

/** Marks the standby view's preload as finished once its grace time has passed. */
public final class ManagerRunnable implements Runnable {
    public final AppWebViewManager manager;
    public final byte kind;

    public ManagerRunnable(AppWebViewManager manager, byte kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AppWebViewManager.setPreloadGraceRunnable(this.manager, null);
        AppWebViewManager.markPreloadFinished(this.manager);
        Log.d("AppWebViewManager", "Preload ready: " + AppWebViewManager.getPreloadedUrl(this.manager));
    }
}
