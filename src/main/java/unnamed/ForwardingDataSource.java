/*
 * Wraps another DataSource and passes every call through to it, while counting the bytes read and
 * recording the URI and response headers seen at the last open.
 */
package unnamed;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public final class ForwardingDataSource implements DataSource {
    public final DataSource upstream;

    public Uri uri;

    public Map responseHeaders;
    /**
     * Running total across every open, since open never resets it; end-of-input results add
     * nothing.
     */
    public long bytesRead;

    public ForwardingDataSource(DataSource dataSource) {
        // A null upstream fails here, at construction, instead of at the first forwarded call.
        Objects.requireNonNull(dataSource);
        this.upstream = dataSource;
        this.uri = Uri.EMPTY;
        this.responseHeaders = Collections.emptyMap();
    }

    @Override
    public final void close() throws IOException {
        this.upstream.close();
    }

    @Override
    public final Map getResponseHeaders() {
        return this.upstream.getResponseHeaders();
    }

    @Override
    public final Uri getUri() {
        return this.upstream.getUri();
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        Objects.requireNonNull(transferListener);
        this.upstream.addTransferListener(transferListener);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int bytes = this.upstream.read(buffer, offset, length);
        // The end-of-input marker must not be added to the count.
        if (bytes != C.RESULT_END_OF_INPUT) {
            this.bytesRead += (long) bytes;
        }
        return bytes;
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        // The requested URI is recorded first, so it stays if the upstream reports no URI.
        this.uri = dataSpec.uri;
        this.responseHeaders = Collections.emptyMap();
        try {
            return this.upstream.open(dataSpec);
        } finally {
            // This block runs even when upstream.open throws, so the fields also reflect the
            // upstream state after a failed open.
            Uri upstreamUri = this.upstream.getUri();
            if (upstreamUri != null) {
                this.uri = upstreamUri;
            }

            this.responseHeaders = this.upstream.getResponseHeaders();
        }
    }
}
