/*
 * Wraps a Java Class to answer Kotlin-style class questions without full Kotlin reflection:
 * qualified and simple names, instance checks, and equality. Names come first from Kotlin's
 * class-name tables and fall back to Java's canonical or simple name, with separate handling for
 * anonymous, local and array classes. Instance checks first look in a static map from Function0
 * through Function22 to their arity, so lambdas are tested by arity rather than by class. Equality
 * and hashing compare boxed object types. Listing members always throws because Kotlin reflection
 * is absent.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.functions.*;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.text.StringsKt;

public final class ClassReference implements ClassBasedDeclarationContainer {
    public final Class jClass;

    /**
     * Maps each function interface to its arity, the index of the interface in the list below.
     */
    public static final Map functionArities;

    static {
        // The position of each interface in this list is its arity; for example, Function2 is at
        // index 2.
        Iterable functionClasses = ArraysKt.asList(new Class[]{Function0.class, Function1.class, Function2.class, Function3.class, Function4.class, Function5.class, Function6.class, Function7.class, Function8.class, Function9.class, Function10.class, Function11.class, Function12.class, Function13.class, Function14.class, Function15.class, Function16.class, Function17.class, Function18.class, Function19.class, Function20.class, Function21.class, Function22.class});
        // The list is a Collection, so its size (23) is used as the capacity; the default of 10
        // applies only to non-collections.
        ArrayList pairs = new ArrayList(CollectionsKt.collectionSizeOrDefault(functionClasses, 10));
        int i = 0;
        for (Object functionClass : functionClasses) {

            int next = i + 1;
            // This guards against the index overflowing past Integer.MAX_VALUE, which cannot
            // happen with 23 entries.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            pairs.add(new Pair((Class) functionClass, i));
            i = next;
        }
        // The resulting map sends, for example, Function1.class to 1 and Function22.class to 22.
        functionArities = MapsKt.toMap(pairs);
    }

    public ClassReference(Class cls) {
        // This is a null check: calling getClass on a null argument throws NullPointerException
        // before the field is set.
        cls.getClass();
        jClass = cls;
    }

    @Override
    public final Class getJClass() {
        return jClass;
    }

    /**
     * Members need Kotlin reflection, which is not on the class path.
     */
    @Override
    public final Collection getMembers() {
        throw new KotlinReflectionNotSupportedError();
    }

    public final String getQualifiedName() {
        String simpleOrNull;
        Class cls = jClass;
        cls.getClass();
        // Anonymous and local classes have no qualified name, so the method returns null for them.
        if (!cls.isAnonymousClass() && !cls.isLocalClass()) {
            if (cls.isArray()) {
                Class componentType = cls.getComponentType();

                String arrayName = null;

                // A primitive component takes its Kotlin name plus Array, so int[] gives
                // kotlin.IntArray; every object array gives kotlin.Array.
                if (componentType.isPrimitive()) {
                    String primitiveName = kotlin.jvm.internal.ClassReference.Companion.getClassQualifiedName(componentType);
                    if (primitiveName != null) {
                        arrayName = primitiveName.concat("Array");
                    }
                }

                simpleOrNull = arrayName;

                simpleOrNull = simpleOrNull == null ? "kotlin.Array" : simpleOrNull;
            } else {
                // Java types known to Kotlin map to Kotlin names, such as java.lang.String to
                // kotlin.String; other classes use the canonical name.
                simpleOrNull = kotlin.jvm.internal.ClassReference.Companion.getClassQualifiedName(cls);
                if (simpleOrNull == null) {
                    simpleOrNull = cls.getCanonicalName();
                }
            }
            return simpleOrNull;
        } else {
            return null;
        }
    }

    public final String getSimpleName() {
        String simpleOrNull;
        Class cls = jClass;
        cls.getClass();
        if (cls.isAnonymousClass()) {
            return null;
        }
        // For local classes, the enclosing method or constructor prefix is stripped first;
        // otherwise everything up to the first $ is dropped.
        if (cls.isLocalClass()) {
            String simpleName = cls.getSimpleName();
            Method enclosingMethod = cls.getEnclosingMethod();
            if (enclosingMethod != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(enclosingMethod.getName());
                sb.append("$");
                // substringAfter returns the whole simple name when the prefix is absent; with
                // method run, run$Helper becomes Helper.
                return StringsKt.substringAfter(simpleName, sb.toString(), simpleName);
            }
            Constructor enclosingConstructor = cls.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(enclosingConstructor.getName());
                sb.append("$");
                return StringsKt.substringAfter(simpleName, sb.toString(), simpleName);
            }
            int index = StringsKt.indexOf(simpleName, '$', 0, false);
            if (index == -1) {
                return simpleName;
            }
            return simpleName.substring(index + 1, simpleName.length());
        } else if (cls.isArray()) {
            Class componentType = cls.getComponentType();

            String arrayName = null;

            if (componentType.isPrimitive()) {
                String primitiveName = kotlin.jvm.internal.ClassReference.Companion.getClassSimpleName(componentType);
                if (primitiveName != null) {
                    arrayName = primitiveName.concat("Array");
                }
            }

            simpleOrNull = arrayName;

            // Primitive arrays get names like IntArray, and object arrays are all named Array.
            simpleOrNull = simpleOrNull == null ? "Array" : simpleOrNull;
        } else {
            simpleOrNull = kotlin.jvm.internal.ClassReference.Companion.getClassSimpleName(cls);
            if (simpleOrNull == null) {
                simpleOrNull = cls.getSimpleName();
            }
        }
        return simpleOrNull;

    }

    public final boolean isInstanceOf(Object obj) {
        Class cls = jClass;
        cls.getClass();
        // Function interfaces are matched by arity, so any function object of arity 1 counts as an
        // instance of Function1.
        Number arity = (Integer) functionArities.get(cls);
        if (arity != null) {
            return TypeIntrinsics.isFunctionOfArity(obj, arity.intValue());
        }
        // A primitive class is boxed first, because a boxed value such as an Integer is never an
        // instance of int.class itself.
        Class objectType = cls.isPrimitive() ? JvmClassMappingKt.getJavaObjectType(Reflection.getOrCreateKotlinClass(cls)) : cls;
        return objectType.isInstance(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        // Both sides are reduced to boxed types, so references to int and to Integer compare
        // equal; hashCode uses the same boxed type to stay consistent.
        return (obj instanceof ClassReference) && JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(jClass)).equals(JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(((ClassReference) obj).jClass)));
    }

    @Override
    public final int hashCode() {
        return JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(jClass)).hashCode();
    }

    @Override
    public final String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }


}
