package unnamed;

/** Where a BufferState writes to. */
public interface OutputSink {
}
