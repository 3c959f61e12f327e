package unnamed;

/**
 * A value told apart by its kind byte; SharedDefaults and ByteConstants each share one.
 */
public final class ByteValue {
    public final byte kind;

    public ByteValue(byte kind) {
        this.kind = kind;
    }
}
