/*
 * A Set view whose elements live only in the backing LinkedTreeMap, with the type byte chosen on
 * each call. Entry lookups and removals search the map by the entry's key and accept a match only
 * when the stored value equals the entry's value. Key lookups and removals go straight to the map.
 * Iteration borrows the map's own entry or key set iterator, and size and clear act on the map
 * itself, so changes made through either side show in the other.
 */
package com.google.gson.internal;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

/**
 * Set view over a LinkedTreeMap. Type 0 views entries and any other type views keys; both share the
 * map's size and clear.
 */
public final class MapView extends AbstractSet {
    public final byte type;
    public final LinkedTreeMap map;

    public MapView(LinkedTreeMap map, byte type) {
        this.type = type;
        this.map = map;
    }

    @Override
    public final boolean contains(Object obj) {
        switch (this.type) {
            case 0:
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    LinkedTreeMap.Node node = null;
                    // A null key is never searched, so an entry whose key is null is reported
                    // absent.
                    if (key != null) {
                        try {
                            // A key the map cannot compare surfaces as ClassCastException and is
                            // treated as absent rather than thrown.
                            node = this.map.find(key, false);
                        } catch (ClassCastException unused) {
                            node = null;
                        }
                    }
                    // For example, an entry (k, null) matches only if k is present and its stored
                    // value is also null.
                    return node != null && Objects.equals(node.value, entry.getValue());
                }
                return false;
            default:
                return this.map.containsKey(obj);
        }
    }

    @Override
    public final Iterator iterator() {
        switch (this.type) {
            case 0:
                // The iterator matches this view's type.
                return this.map.entrySet().iterator();
            default:
                return this.map.keySet().iterator();
        }
    }

    @Override
    public final boolean remove(Object obj) {
        LinkedTreeMap.Node node = null;
        switch (this.type) {
            case 0:
                if (obj instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) obj;
                    Object key = entry.getKey();
                    LinkedTreeMap.Node found = null;
                    if (key != null) {
                        try {
                            found = this.map.find(key, false);
                        } catch (ClassCastException unused) {
                            found = null;
                        }
                    }
                    // A key match with a different value leaves the map unchanged and returns
                    // false.
                    if (found != null && Objects.equals(found.value, entry.getValue())) {
                        node = found;
                    }
                    if (node != null) {
                        this.map.removeInternal(node, true);
                        return true;
                    }
                }
                return false;
            default:
                // A null or incomparable key removes nothing and returns false.
                if (obj != null) {
                    try {
                        node = this.map.find(obj, false);
                    } catch (ClassCastException unused) {
                    }
                }
                if (node != null) {
                    this.map.removeInternal(node, true);
                    return true;
                }
                return false;
        }
    }

    @Override
    public final int size() {
        switch (this.type) {
            case 0:
                // Both views report the map's size field directly, so each entry or key counts
                // once.
                return this.map.size;
            default:
                return this.map.size;
        }
    }

    @Override
    public final void clear() {
        switch (this.type) {
            case 0:
                this.map.clear();
                return;
            default:
                this.map.clear();
                return;
        }
    }
}
