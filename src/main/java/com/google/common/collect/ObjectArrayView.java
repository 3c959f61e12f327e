/*
 * An ImmutableList over the first length slots of an array it holds without copying, so later
 * writes to that array show through the list.
 */
package com.google.common.collect;

import com.google.common.base.Preconditions;

import java.util.Objects;

public final class ObjectArrayView extends ImmutableList {
    public static final ObjectArrayView EMPTY = new ObjectArrayView(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    public ObjectArrayView(int length, Object[] elements) {
        this.elements = elements;
        this.length = length;
    }

    @Override // ImmutableList
    public final int copyIntoArray(Object[] destination, int offset) {
        // Copies length elements to destination starting at offset and returns the next free
        // index, e.g. offset 2 with length 3 fills slots 2 to 4 and returns 5.
        System.arraycopy(this.elements, 0, destination, offset, this.length);
        return offset + this.length;
    }

    @Override // ImmutableList
    public final Object get(int index) {
        Preconditions.checkElementIndex(index, this.length);
        Object element = this.elements[index];
        // The index is checked against length, not the array's size, and a null slot is rejected
        // with NullPointerException instead of being returned.
        Objects.requireNonNull(element);
        return element;
    }

    @Override // ImmutableList
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override // ImmutableList
    public final int internalArrayEnd() {
        return this.length;
    }

    @Override // ImmutableList
    public final int internalArrayStart() {
        return 0;
    }

    @Override // ImmutableList
    public final boolean isPartialView() {
        return false;
    }

    @Override // ImmutableList
    public final int size() {
        return this.length;
    }
}
