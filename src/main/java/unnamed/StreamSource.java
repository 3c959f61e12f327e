/*
 * An okio Source that reads from an InputStream straight into the sink buffer's tail segment. It
 * checks the timeout before each read, copies at most one segment's free room per call, and keeps
 * the buffer's size in step. close closes the wrapped stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.Okio;
import okio.Segment;
import okio.SegmentPool;
import okio.Source;
import okio.Timeout;

public final class StreamSource implements Source {
    public final InputStream input;
    public final Timeout timeout;

    public StreamSource(InputStream input, Timeout timeout) {
        this.input = input;
        this.timeout = timeout;
    }

    @Override
    public Timeout timeout() {
        return this.timeout;
    }

    @Override
    public void close() throws IOException {
        this.input.close();
    }

    @Override
    public long read(Buffer sink, long byteCount) {
        try {
            try {
                this.timeout.throwIfReached();
                // Asks for a tail segment with at least one free byte, taking a new segment if the
                // current tail is full.
                Segment tail = sink.writableSegment$okio(1);
                // Copies at most byteCount and the free room left in the tail segment; a limit of
                // 3000 allows 5192 bytes.
                int maxToCopy = (int) Math.min(byteCount, Segment.SIZE - tail.limit);
                int bytesRead = this.input.read(tail.data, tail.limit, maxToCopy);
                // At end of stream the sink's size is left unchanged and -1 is returned.
                if (bytesRead == -1) {
                    // An empty tail segment is unlinked and given back to the pool
                    if (tail.pos == tail.limit) {
                        sink.head = tail.pop();
                        SegmentPool.recycle(tail);
                    }
                    return -1L;
                }
                // Only the bytes actually read are counted, which may be fewer than maxToCopy. For
                // example, with limit 3000 and 100 bytes read, the limit becomes 3100 and the sink
                // grows by 100.
                tail.limit += bytesRead;
                long read = bytesRead;
                sink.setSize$okio(sink.size() + read);
                return read;
            } catch (AssertionError e) {
                // The Android getsockname AssertionError is turned into an IOException; any other
                // AssertionError is rethrown as is.
                if (Okio.isAndroidGetsocknameError(e)) {
                    throw new IOException(e);
                }
                throw e;
            }
        } catch (Throwable thrown) {
            // Rethrows checked exceptions such as IOException even though read does not declare
            // them; no value is ever returned from this line.
            throw sneakyThrow(thrown);
        }
    }

    public String toString() {
        return "source(" + this.input + ')';
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
