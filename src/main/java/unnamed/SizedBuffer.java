package unnamed;

/**
 * A byte array together with the number of bytes it is meant to hold.
 */
public final class SizedBuffer {
    public final int size;
    public final byte[] data;

    public SizedBuffer(int size, byte[] data) {
        this.size = size;
        this.data = data;
    }
}
