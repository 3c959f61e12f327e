package unnamed;

/**
 * Base of classes that carry one int fixed at construction.
 */
public abstract class IntBase {
    public final int value;

    public IntBase(int value) {
        this.value = value;
    }
}
