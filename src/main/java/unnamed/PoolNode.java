package unnamed;

import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pooled record; instances are taken from {@link #POOL} through {@link #obtain()}.
 */
public final class PoolNode {
    public static final Pools.SimplePool POOL = new Pools.SimplePool(20);
    public RecyclerView.ItemAnimator.ItemHolderInfo preInfo;
    public RecyclerView.ItemAnimator.ItemHolderInfo postInfo;
    public int flags;

    public static PoolNode obtain() {
        PoolNode poolNode = (PoolNode) POOL.acquire();
        // An empty pool yields null, so a new node is made; a pooled node's fields are not reset
        // here.
        return poolNode == null ? new PoolNode() : poolNode;
    }
}
