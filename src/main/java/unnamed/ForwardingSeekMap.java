package unnamed;

import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.SeekMap.SeekPoints;

/**
 * Passes every SeekMap query to delegate; isSeekable is final, while seek points
 * and duration may be overridden.
 */
public abstract class ForwardingSeekMap implements SeekMap {

    public final SeekMap delegate;

    public ForwardingSeekMap(SeekMap delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean isSeekable() {
        return delegate.isSeekable();
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        return delegate.getSeekPoints(timeUs);
    }

    @Override
    public long getDurationUs() {
        return delegate.getDurationUs();
    }
}
