package unnamed;

/**
 * A factory told apart by its kind byte; WindowTypePair shares one as EMPTY.
 */
public final class PairFactory {
    public final byte kind;

    public PairFactory(byte kind) {
        this.kind = kind;
    }
}
