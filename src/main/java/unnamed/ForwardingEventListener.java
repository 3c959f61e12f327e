package unnamed;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

/**
 * Wraps one SourceHolder, whose reference is fixed at construction.
 */
public final class ForwardingEventListener implements MediaSourceEventListener, DrmSessionEventListener {
    public final SourceHolder source;

    public ForwardingEventListener(SourceHolder source) {
        this.source = source;
    }
}
