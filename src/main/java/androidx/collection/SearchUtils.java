package androidx.collection;

/**
 * Binary search over the sorted start of an array, as the collection's containers do it.
 */
final class SearchUtils {
    private SearchUtils() {
    }

    /**
     * Searches keys[0..size); a miss returns the bitwise complement of the insertion point.
     */
    static int binarySearch(long[] keys, int size, long key) {
        return ContainerHelpers.binarySearch(keys, size, key);
    }
}
