/*
 * Listens to player analytics and acts on one event, a video decoder being initialized, handing
 * the decoder's name to the activity's media type labels.
 */
package unnamed;

import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime;

import com.elradex.player.MainActivity;

public final class ActivityMessageForwarder implements AnalyticsListener {
    /**
     * Asked for its labels afresh on each event.
     */
    public final MainActivity activity;

    public ActivityMessageForwarder(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoDecoderInitialized(EventTime eventTime, String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        // eventTime is ignored. Every decoder name goes straight to the label formatter.
        this.activity.getMediaTypeLabels().update(decoderName);
    }
}
