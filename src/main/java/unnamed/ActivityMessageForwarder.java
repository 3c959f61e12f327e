package unnamed;

import com.elradex.player.MainActivity;

public final class ActivityMessageForwarder implements PlayerListener {
    public final MainActivity activity;

    public ActivityMessageForwarder(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMessage(EventTime eventTime, String str) {
        // eventTime is ignored. Every message string goes straight to the label formatter.
        this.activity.labelFormatter.update(str);
    }
}
