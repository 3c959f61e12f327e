package unnamed;

import java.util.ArrayDeque;

public final class ObjectPoolReleaser extends BoundedCache {
    // Returns the released key to the shared pool
    @Override
    public void release(Object obj, Object obj2) {
        PooledKey key = (PooledKey) obj;
        ArrayDeque queue = PooledKey.QUEUE;
        // Every user of PooledKey.QUEUE must lock this same queue object.
        synchronized (queue) {
            queue.offer(key);
        }
    }

    public ObjectPoolReleaser(long j) {
        super(j);
    }
}
