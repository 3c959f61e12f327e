package unnamed;

public final class ClassReference2 implements JavaClassHolder {
    public final Class javaClass;

    public ClassReference2(Class cls) {
        this.javaClass = cls;
    }

    @Override
    public final Class getJavaClass() {
        return this.javaClass;
    }

    /**
     * Equality and hashCode rest only on the wrapped Class, so two wrappers of one class are
     * interchangeable as map keys.
     */
    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ClassReference2)) {
            return false;
        }
        return this.javaClass.equals(((ClassReference2) obj).javaClass);
    }

    @Override
    public final int hashCode() {
        return this.javaClass.hashCode();
    }

    @Override
    public final String toString() {
        // The suffix marks that only the Java class is available.
        return this.javaClass.toString() + " (Kotlin reflection is not available)";
    }
}
