package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
 * A {@link WeakReference} to a resource that also keeps the resource's key.
 */
public final class ResourceWeakReference extends WeakReference {
    public final boolean isCacheable;
    public final Key key;
    public Resource resource;

    public ResourceWeakReference(
            Key key,
            EngineResource referent,
            ReferenceQueue queue) {
        super(referent, queue);
        // The key is checked before anything is assigned, so a null key fails construction.
        Preconditions.checkNotNull(key, "Argument must not be null");
        this.key = key;
        // isCacheable is copied now because the referent can be cleared by the collector later.
        this.isCacheable = referent.isMemoryCacheable();
        this.resource = null;
    }
}
