package unnamed;

import java.util.Objects;

public final class ObjectArrayView extends ze0 {
    public static final ObjectArrayView EMPTY = new ObjectArrayView(0, new Object[0]);
    public final transient Object[] elements;
    public final transient int length;

    public ObjectArrayView(int i, Object[] objArr) {
        this.elements = objArr;
        this.length = i;
    }

    @Override // unnamed.ze0
    public final int b(int i, Object[] objArr) {
        Object[] objArr2 = this.elements;
        int i2 = this.length;
        System.arraycopy(objArr2, 0, objArr, i, i2);
        return i + i2;
    }

    @Override // unnamed.ze0
    public final Object get(int i) {
        ArraysUtilKt.checkIndex(i, this.length);
        Object obj = this.elements[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override // unnamed.ze0
    public final Object[] c() {
        return this.elements;
    }

    @Override // unnamed.ze0
    public final int d() {
        return this.length;
    }

    @Override // unnamed.ze0
    public final int e() {
        return 0;
    }

    @Override // unnamed.ze0
    public final boolean f() {
        return false;
    }

    @Override // unnamed.ze0
    public final int size() {
        return this.length;
    }
}
