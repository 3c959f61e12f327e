package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * WrappedCollection over a list with fast indexed access; it marks the view RandomAccess too.
 */
public final class RandomAccessWrapper extends WrappedCollection implements RandomAccess {

    public RandomAccessWrapper(MapHolder owner, Object key, List list, WrappedCollection parent) {
        super(owner, key, list, parent);
    }
}
