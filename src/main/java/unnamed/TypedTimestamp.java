/*
 * Pairs a kind code, narrowed to a byte, with a long timestamp.
 */
package unnamed;

public final class TypedTimestamp {
    public final byte kind;
    public final long timestamp;

    public TypedTimestamp(int kind, long timestamp) {
        this.kind = (byte) kind;
        this.timestamp = timestamp;
    }
}
