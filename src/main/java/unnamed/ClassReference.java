package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public final class ClassReference implements ReflectedClass {
    public final Class jClass;

    /**
     * Maps each function interface to its arity, the index of the interface in the list below.
     */
    public static final Map primitiveWrappers;

    static {
        Iterable iterable = ArraysUtilKt.asList(new Class[]{Func0.class, Function.class, BinaryAction.class, Function3.class, ConfigTag.class, Func5.class, Func6.class, Func7.class, Func8.class, Func9.class, Func10.class, Func11.class, Func12.class, Func13.class, Func14.class, Func15.class, Func16.class, Func17.class, Func18.class, Func19.class, Func20.class, Func21.class, Func22.class});
        // The capacity comes from the list size, or 10 if the size is unknown.
        ArrayList arrayList = new ArrayList(IterableUtils.collectionSizeOrDefault(iterable, 10));
        int i = 0;
        for (Object obj : iterable) {

            int next = i + 1;
            // The counter runs from 0 to 22 for these 23 interfaces, so a negative value could
            // only come from int overflow.
            if (i < 0) {
                ArraysUtilKt.throwIndexOverflow();
                throw null;
            }
            arrayList.add(new JsonEntry((Class) obj, i));
            i = next;
        }
        primitiveWrappers = MapUtils.toMap(arrayList);
    }

    public ClassReference(Class cls) {
        // A null class fails at once with NullPointerException.
        cls.getClass();
        jClass = cls;
    }

    @Override
    public final Class getJClass() {
        return jClass;
    }

    /**
     * Anonymous and local classes have no qualified name, so null is returned.
     */
    public final String getQualifiedName() {
        String simpleOrNull;
        Class cls = jClass;
        cls.getClass();
        if (!cls.isAnonymousClass() && !cls.isLocalClass()) {
            if (cls.isArray()) {
                Class componentType = cls.getComponentType();

                String canonicalName = null;

                // Only a primitive component with a mapped Kotlin name gets that name plus
                // "Array". Every other array reports "kotlin.Array".
                if (componentType.isPrimitive()) {
                    String primitiveTypeByBinaryName = SeekCommands.kotlinQualifiedName(componentType.getName());
                    if (primitiveTypeByBinaryName != null) {
                        canonicalName = primitiveTypeByBinaryName.concat("Array");
                    }
                }

                simpleOrNull = canonicalName;

                simpleOrNull = simpleOrNull == null ? "kotlin.Array" : simpleOrNull;
            } else {
                // A mapped Kotlin name takes precedence, and the Java canonical name is the
                // fallback.
                simpleOrNull = SeekCommands.kotlinQualifiedName(cls.getName());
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
        String str = "Array";
        String str2 = "$";
        // For a local class, the text after the enclosing method or constructor name plus "$" is
        // kept, or the whole simple name if that text is absent. Without either, everything after
        // the first "$" is kept.
        if (cls.isLocalClass()) {
            String simpleName = cls.getSimpleName();
            Method enclosingMethod = cls.getEnclosingMethod();
            if (enclosingMethod != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(enclosingMethod.getName());
                sb.append(str2);
                return StringUtils.substringAfter(simpleName, sb.toString(), simpleName);
            }
            Constructor enclosingConstructor = cls.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(enclosingConstructor.getName());
                sb2.append(str2);
                return StringUtils.substringAfter(simpleName, sb2.toString(), simpleName);
            }
            int index = StringUtils.indexOf(simpleName, '$', 0, 6);
            if (index == -1) {
                return simpleName;
            }
            return simpleName.substring(index + 1, simpleName.length());
        } else if (cls.isArray()) {
            Class componentType = cls.getComponentType();

            String canonicalName = null;

            if (componentType.isPrimitive()) {
                String primitiveTypeByBinaryName = SeekCommands.kotlinSimpleName(componentType.getName());
                if (primitiveTypeByBinaryName != null) {
                    canonicalName = primitiveTypeByBinaryName.concat(str);
                }
            }

            simpleOrNull = canonicalName;

            // Object arrays and unmapped primitive arrays are reported simply as "Array".
            simpleOrNull = simpleOrNull == null ? str : simpleOrNull;
        } else {
            simpleOrNull = SeekCommands.kotlinSimpleName(cls.getName());
            if (simpleOrNull == null) {
                simpleOrNull = cls.getSimpleName();
            }
        }
        return simpleOrNull;

    }

    public final boolean isInstanceOf(Object obj) {
        Class cls = jClass;
        cls.getClass();
        Map map = primitiveWrappers;
        Number number = (Integer) map.get(cls);
        // Function interfaces are matched by arity rather than by Class.isInstance.
        if (number != null) {
            return DownloadResult.isFunctionOfArity(number.intValue(), obj);
        }
        // Class.isInstance is always false for a primitive class object, so a primitive class is
        // first mapped through getJavaObjectType.
        Class q = cls.isPrimitive() ? Objects2.getJavaObjectType(ClassReflection.getOrCreateKotlinClass(cls)) : cls;
        return q.isInstance(obj);
    }

    @Override
    public final boolean equals(Object obj) {
        // equals and hashCode both go through getJavaObjectType, which keeps them consistent.
        return (obj instanceof ClassReference) && Objects2.getJavaObjectType(this).equals(Objects2.getJavaObjectType((ClassReference) obj));
    }

    @Override
    public final int hashCode() {
        return Objects2.getJavaObjectType(this).hashCode();
    }

    @Override
    public final String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }


}
