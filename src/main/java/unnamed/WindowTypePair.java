/*
 * Pairs an insets source with a type mask. EMPTY is one shared PairFactory created at class load.
 */
package unnamed;

public final class WindowTypePair {
    public static final PairFactory EMPTY = new PairFactory((byte) 15);
    public final InsetsSource insets;
    public final int typeMask;

    public WindowTypePair(InsetsSource insets, int typeMask) {
        this.insets = insets;
        this.typeMask = typeMask;
    }
}
