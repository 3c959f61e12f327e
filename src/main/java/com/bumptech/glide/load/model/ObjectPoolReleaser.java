package com.bumptech.glide.load.model;

import com.bumptech.glide.util.LruCache;

public final class ObjectPoolReleaser extends LruCache {
    // Returns the released key to the shared pool
    @Override
    public void onItemEvicted(Object obj, Object obj2) {
        ModelCache.ModelKey key = (ModelCache.ModelKey) obj;
        key.release();
    }

    public ObjectPoolReleaser(long j) {
        super(j);
    }
}
