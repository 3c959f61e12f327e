package com.google.common.collect;

import com.google.common.base.Preconditions;

import java.util.Objects;

public final class ObjectArrayView extends ImmutableList {
    public static final ObjectArrayView EMPTY = new ObjectArrayView(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    public ObjectArrayView(int i, Object[] objArr) {
        this.elements = objArr;
        this.length = i;
    }

    @Override // ImmutableList
    public final int copyIntoArray(Object[] objArr, int i) {
        Object[] objArr2 = this.elements;
        int i2 = this.length;
        System.arraycopy(objArr2, 0, objArr, i, i2);
        return i + i2;
    }

    @Override // ImmutableList
    public final Object get(int i) {
        Preconditions.checkElementIndex(i, this.length);
        Object obj = this.elements[i];
        Objects.requireNonNull(obj);
        return obj;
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
