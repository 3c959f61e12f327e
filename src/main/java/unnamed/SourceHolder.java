package unnamed;

public final class SourceHolder {
   public final db1 source;
   public final TimeSyncCommands buffer;

   public SourceHolder(db1 source) {
      this.source = source;
      // Each holder builds its own new buffer when it is constructed.
      this.buffer = new TimeSyncCommands((byte)2);
   }
}
