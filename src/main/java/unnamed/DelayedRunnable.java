package unnamed;

import com.elradex.player.MainActivity;

/**
 * Timed step of request_now_playing, picked by kind. Kind 5 closes the now-playing window that the
 * request opened: after it, an item start reports only when the item changed.
 */
public final class DelayedRunnable implements Runnable {
    private final MainActivity activity;
    private final byte kind;

    public DelayedRunnable(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 5) {
            activity.nowPlayingActive = false;
            activity.nowPlayingRunnable = null;
        }
    }
}
