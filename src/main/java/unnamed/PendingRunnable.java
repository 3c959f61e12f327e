package unnamed;

import com.elradex.player.MainActivity;

/**
 * Timed step of request_now_playing, picked by kind. Kind 10 ends the 1.5 s player timeout: the
 * slot is freed, so the next request may post a new one.
 */
public final class PendingRunnable implements Runnable {
    private final MainActivity activity;
    private final byte kind;

    public PendingRunnable(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 10 && activity.playerTimeoutTask == this) {
            activity.playerTimeoutTask = null;
        }
    }
}
