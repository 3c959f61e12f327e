/*
 * An OkHttp request body that sends the first length bytes of a byte array under the given media
 * type.
 */
package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class ByteArrayBody extends RequestBody {
    public final byte[] data;
    public final int length;
    public final MediaType mediaType;

    public ByteArrayBody(MediaType mediaType, int length, byte[] data) {
        this.mediaType = mediaType;
        this.length = length;
        this.data = data;
    }

    @Override // okhttp3.RequestBody
    public final long contentLength() {
        // Reported as Content-Length; it matches the range writeTo sends, and data is held without
        // a copy.
        return this.length;
    }

    @Override // okhttp3.RequestBody
    public final MediaType contentType() {
        return this.mediaType;
    }

    @Override // okhttp3.RequestBody
    public final void writeTo(BufferedSink sink) throws IOException {
        sink.write(this.data, 0, this.length);
    }
}
