package unnamed;

import java.lang.reflect.Type;

public final class ObjectAdapterFactory implements TypeAdapterFactory {
    public final int policy;

    public ObjectAdapterFactory(int policy) {
        this.policy = policy;
    }

    @Override
    public final TypeAdapter create(Gson gson, TypeToken type) {
        Type rawType = type.rawType;
        // Only the exact Object type is handled; null tells Gson to try the next factory.
        if (rawType == Object.class) {
            return new ObjectTypeAdapter(gson, policy);
        }
        return null;
    }
}
