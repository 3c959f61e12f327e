/*
 * Holds the reflection data for one serialized property: its JSON name, the backing Field, an
 * optional getter, the value adapters, and flags for whether it is written and read. writeTo reads
 * the value through the getter when one is present and otherwise straight from the field. It then
 * emits the JSON name followed by the value written through valueAdapter.
 */
package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectedProperty {
    public final boolean deserialized;
    public final Field field;
    public final String fieldName;
    public final String jsonName;
    public final Method getter;
    public final TypeAdapter valueAdapter;
    public final TypeAdapter fallbackAdapter;
    public final boolean serialized;

    public ReflectedProperty(String jsonName, Field field, Method getter, TypeAdapter valueAdapter, TypeAdapter fallback, boolean serialized, boolean deserialized) {
        this.getter = getter;
        this.valueAdapter = valueAdapter;
        this.fallbackAdapter = fallback;
        this.serialized = serialized;
        this.deserialized = deserialized;
        this.jsonName = jsonName;
        this.field = field;
        // fieldName comes from the Field, so a field is required even when a getter supplies the
        // value.
        this.fieldName = field.getName();
    }

    public final void writeTo(JsonWriter out, Object value) throws IllegalAccessException, IOException {
        Method method = this.getter;
        Object fieldValue;
        if (method != null) {
            try {
                // An exception thrown by the getter is rethrown as JsonIOException with the
                // underlying cause unwrapped.
                fieldValue = method.invoke(value, null);
            } catch (InvocationTargetException cause) {
                String name = ReflectionHelper.getAccessibleObjectDescription(method, false);
                throw new JsonIOException(String.join("", "Accessor ", name, " threw exception"), cause.getCause());
            }
        } else {
            // Without a getter the field is read directly, and an IllegalAccessException
            // propagates to the caller.
            fieldValue = this.field.get(value);
        }
        // A property referring back to its owner is skipped to avoid endless recursion.
        if (fieldValue == value) {
            return;
        }
        // The name is written only after the value has been read, so a failing getter or field
        // read leaves no dangling name in the output.
        out.name(this.jsonName);
        this.valueAdapter.write(out, fieldValue);
    }
}
