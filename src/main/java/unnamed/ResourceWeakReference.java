package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A {@link WeakReference} to a resource that also keeps the resource's key.
 */
public final class ResourceWeakReference extends WeakReference {
    public final boolean isSticky;
    public final m00 key;
    public s91 resourceHolder;

    public ResourceWeakReference(
            m00 key,
            n00 referent,
            ReferenceQueue queue) {
        super(referent, queue);
        // The key is checked before anything is assigned, so a null key fails construction.
        df.f(key, "Argument must not be null");
        this.key = key;
        // isSticky is copied now because the referent can be cleared by the collector later.
        this.isSticky = referent.f;
        this.resourceHolder = null;
    }
}
