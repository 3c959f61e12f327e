/*
 * Stands for a Kotlin package declaration container backed by a Java class, for use when full
 * Kotlin reflection is absent. It exposes the class, throws on member access, and equals, hashes
 * and prints by that class alone.
 */
package unnamed;

import java.util.Collection;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;

public final class PackageReference implements ClassBasedDeclarationContainer {
    public final Class javaClass;

    public PackageReference(Class cls) {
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

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof PackageReference)) {
            return false;
        }
        // Two references are equal exactly when their classes are equal, which matches hashCode.
        return this.javaClass.equals(((PackageReference) obj).javaClass);
    }

    @Override
    public final int hashCode() {
        return this.javaClass.hashCode();
    }

    @Override
    public final String toString() {
        // For a class Foo this prints "class Foo (Kotlin reflection is not available)".
        return this.javaClass.toString() + " (Kotlin reflection is not available)";
    }
}
