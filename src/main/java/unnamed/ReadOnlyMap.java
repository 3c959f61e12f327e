/*
 * Wraps a HashMap as an unmodifiable map whose equality and hash code follow the map contents;
 * EMPTY holds no entries.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ReadOnlyMap {
    public static final ReadOnlyMap EMPTY = new ReadOnlyMap(new HashMap());
    public final Map map;

    public ReadOnlyMap(HashMap map) {
        // This is a view, not a copy, so later changes to the passed HashMap still show.
        this.map = Collections.unmodifiableMap(map);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReadOnlyMap)) {
            return false;
        }
        return this.map.equals(((ReadOnlyMap) obj).map);
    }

    @Override
    public final int hashCode() {
        return this.map.hashCode();
    }
}
