/*
 * A concrete IntBase that only forwards its int to the superclass.
 */
package unnamed;

public final class IntSlot extends IntBase {
    public IntSlot(int value) {
        super(value);
    }
}
