package unnamed;

/**
 * Pairs the database handle with a TimeSyncCommands made per holder.
 */
public final class DatabaseHolder {
    public final DatabaseHandle database;
    public final TimeSyncCommands mutex;

    public DatabaseHolder(DatabaseHandle database) {
        this.database = database;
        this.mutex = new TimeSyncCommands((byte) 3);
    }
}
