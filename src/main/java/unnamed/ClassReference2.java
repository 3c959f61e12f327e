package unnamed;

import java.util.Collection;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;

public final class ClassReference2 implements ClassBasedDeclarationContainer {
    public final Class javaClass;

    public ClassReference2(Class cls) {
        this.javaClass = cls;
    }

    @Override
    public final Class getJClass() {
        return this.javaClass;
    }

    /**
     * Members need Kotlin reflection, which is not on the class path.
     */
    @Override
    public final Collection getMembers() {
        throw new KotlinReflectionNotSupportedError();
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
