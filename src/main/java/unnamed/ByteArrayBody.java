package unnamed;

public final class ByteArrayBody extends BodyBase {
    public final byte[] data;
    public final int length;
    public final vr0 mediaType;

    public ByteArrayBody(vr0 mediaType, int i, byte[] bArr) {
        this.mediaType = mediaType;
        this.length = i;
        this.data = bArr;
    }

    @Override // unnamed.BodyBase
    public final long contentLength() {
        return this.length;
    }

    @Override // unnamed.BodyBase
    public final vr0 mediaType() {
        return this.mediaType;
    }

    @Override // unnamed.BodyBase
    public final void writeTo(ze sink) {
        int i = this.length;
        byte[] bArr = this.data;
        sink.v(i, bArr);
    }
}
