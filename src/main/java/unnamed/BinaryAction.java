package unnamed;

/**
 * Two-argument callback that returns a result.
 */
public interface BinaryAction extends ConfigBase {
    Object invoke(Object obj, Object obj2);
}
