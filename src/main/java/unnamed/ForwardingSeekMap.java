package unnamed;

/**
 * Passes every SeekMap query to delegate; isSeekable and isDynamic are final, while seek points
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
    public final boolean isDynamic() {
        return delegate.isDynamic();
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
