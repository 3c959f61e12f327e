/*
 * Gson factory that handles only the Object type, using the stored number strategy for numbers it
 * reads.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.ToNumberStrategy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.ObjectTypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public final class ObjectAdapterFactory implements TypeAdapterFactory {
    public final ToNumberStrategy policy;

    public ObjectAdapterFactory(ToNumberStrategy policy) {
        this.policy = policy;
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken type) {
        Type rawType = type.getRawType();
        // Only the exact Object raw type matches; any other type returns null, so Gson tries its
        // next factory.
        if (rawType == Object.class) {
            return ObjectTypeAdapter.getFactory(policy).create(gson, type);
        }
        return null;
    }
}
