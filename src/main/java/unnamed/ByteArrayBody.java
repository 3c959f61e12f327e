package unnamed;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

public final class ByteArrayBody extends RequestBody {
    public final byte[] data;
    public final int length;
    public final MediaType mediaType;

    public ByteArrayBody(MediaType mediaType, int i, byte[] bArr) {
        this.mediaType = mediaType;
        this.length = i;
        this.data = bArr;
    }

    @Override // okhttp3.RequestBody
    public final long contentLength() {
        return this.length;
    }

    @Override // okhttp3.RequestBody
    public final MediaType contentType() {
        return this.mediaType;
    }

    @Override // okhttp3.RequestBody
    public final void writeTo(BufferedSink sink) throws IOException {
        int i = this.length;
        byte[] bArr = this.data;
        sink.write(bArr, 0, i);
    }
}
