package com.bumptech.glide.load.model;

import com.bumptech.glide.util.LruCache;

public final class ObjectPoolReleaser extends LruCache {
    // Returns the released key to the shared pool
    @Override
    public void onItemEvicted(Object evictedKey, Object value) {
        ModelCache.ModelKey key = (ModelCache.ModelKey) evictedKey;
        key.release();
    }

    public ObjectPoolReleaser(long size) {
        super(size);
    }
}
