/*
 * Holds a zero constant; class loading also calls WorkManager's tag builder.
 */
package unnamed;

import androidx.work.Logger;

public abstract class ProcessConstants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        Logger.tagWithPrefix("ProcessUtils");
    }
}
