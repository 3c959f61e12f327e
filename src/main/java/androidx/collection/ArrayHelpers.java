package androidx.collection;

import kotlin.collections.ArraysKt;

final class ArrayHelpers {
    private ArrayHelpers() {
    }

    /**
     * Copies source[startIndex..endIndex) into destination from destinationOffset on; overlapping
     * ranges of one array are copied correctly.
     */
    static void copyRange(int destinationOffset, int startIndex, int endIndex, Object[] source, Object[] destination) {
        ArraysKt.copyInto(source, destination, destinationOffset, startIndex, endIndex);
    }
}
