package unnamed;

import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * Pairs the database handle with a Mutex made per holder.
 */
public final class DatabaseHolder {
    public final SupportSQLiteDatabase database;
    public final Mutex mutex;

    public DatabaseHolder(SupportSQLiteDatabase database) {
        this.database = database;
        this.mutex = MutexKt.Mutex(false);
    }
}
