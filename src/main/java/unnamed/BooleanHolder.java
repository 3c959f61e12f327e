package unnamed;

import kotlinx.coroutines.JobSupport;

/**
 * JobSupport subclass that only forwards its boolean to the JobSupport constructor.
 */
public final class BooleanHolder extends JobSupport {
    public BooleanHolder(boolean value) {
        super(value);
    }
}
