package unnamed;

import com.elradex.player.PfpApp;

/** Repeatedly reconnects a stale connection every 4 s until the deadline has passed. */
public final class PlayerTicker implements Runnable {
    public final PfpApp app;

    public final long deadlineMs;

    public PlayerTicker(PfpApp app, long deadlineMs) {
        this.app = app;
        this.deadlineMs = deadlineMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any exception from the reconnect attempt is swallowed so that the rescheduling below
        // still runs.
        try {
            WebSocketManager webSocketManager = this.app.webSocketManager;
            if (webSocketManager != null) {
                webSocketManager.connectIfStale();
            }
        } catch (Exception ignored) {
        }
        // The deadline is checked after the attempt, so one run always happens even if deadlineMs
        // is already past; a run 1 ms before the deadline still posts one more.
        if (System.currentTimeMillis() < this.deadlineMs) {
            this.app.handler.postDelayed(this, 4000L);
        }
    }
}
