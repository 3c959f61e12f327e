/*
 * Bundles an input source, an output sink, a fixed 64-byte sized buffer and three flags that
 * callers read and set directly.
 */
package unnamed;

public final class BufferState {

    public final OutputSink sink;
    public final InputSource source;
    public final SizedBuffer buffer = new SizedBuffer(64, new byte[64]);
    public boolean closed;
    public boolean finalBlock;
    public boolean hasPendingBlock;

    public BufferState(InputSource source, OutputSink sink) {
        this.source = source;
        this.sink = sink;
    }
}
