package unnamed;

/**
 * Pooled record; instances are taken from {@link #POOL} through {@link #obtain()}.
 */
public final class PoolNode {
    public static final ObjectPool POOL = new ObjectPool(20, (byte) 2);
    public HolderInfo head;
    public HolderInfo tail;
    public int count;

    public static PoolNode obtain() {
        PoolNode poolNode = (PoolNode) POOL.acquire();
        // An empty pool yields null, so a new node is made; a pooled node's fields are not reset
        // here.
        return poolNode == null ? new PoolNode() : poolNode;
    }
}
