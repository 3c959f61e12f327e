/*
 * A Media3 DataSourceException carrying a cause and an integer reason code.
 */
package unnamed;

import androidx.media3.datasource.DataSourceException;

public final class ExceptionWithCode extends DataSourceException {
    public ExceptionWithCode(Exception cause, int reason) {
        super(cause, reason);
    }
}
