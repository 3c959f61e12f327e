package unnamed;

/** Where a BufferState reads from. */
public interface InputSource {
}
