package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * The map behind WrappedCollection views: each key maps to its non-empty value list, and totalSize
 * counts the values under all keys.
 */
public class MapHolder {
    public final Map map;
    public int totalSize;

    public MapHolder(Map map) {
        this.map = map;
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            this.totalSize += ((Collection) it.next()).size();
        }
    }
}
