/*
 * Accessibility delegate for a RecyclerView that hands event setup, node-info setup and
 * page-scroll actions to the view's layout manager, and skips the layout manager while the
 * RecyclerView has pending adapter updates. It also builds a separate item delegate bound to this
 * one for child items.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerViewAccessibilityDelegate extends AccessibilityDelegateBase {
    public final RecyclerViewItemDelegate itemDelegate;
    public final RecyclerView recyclerView;

    public RecyclerViewAccessibilityDelegate(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.itemDelegate = new RecyclerViewItemDelegate(this);
    }

    @Override
    public final void onRequestSendAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        super.onRequestSendAccessibilityEvent(view, accessibilityEvent);
        // Only events whose source is a RecyclerView are passed on, and they go to that source
        // view's layout manager.
        if ((view instanceof RecyclerView) && !this.recyclerView.hasPendingAdapterUpdates()) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getLayoutManager() != null) {
                recyclerView.getLayoutManager().onInitializeAccessibilityEvent(accessibilityEvent);
            }
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfoWrapper info) {
        // The default delegate fills the info first, and the layout manager then adds to the same
        // node.
        this.defaultDelegate.onInitializeAccessibilityNodeInfo(view, info.nodeInfo);
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null) {
            RecyclerLayoutManager layoutManager = recyclerView.getLayoutManager();
            RecyclerView ownerView = layoutManager.recyclerView;
            layoutManager.onInitializeAccessibilityNodeInfo(ownerView.mRecycler, ownerView.mState, info);
        }
    }

    @Override
    public final boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Actions the base class handles win; only unhandled ones reach the scroll logic.
        if (super.performAccessibilityAction(view, action, bundle)) {
            return true;
        }
        RecyclerView recyclerView = this.recyclerView;
        if (!recyclerView.hasPendingAdapterUpdates() && recyclerView.getLayoutManager() != null) {
            RecyclerLayoutManager layoutManager = recyclerView.getLayoutManager();
            ViewRecycler recycler = layoutManager.recyclerView.mRecycler;
            int height = layoutManager.height;
            int width = layoutManager.width;
            Rect rect = new Rect();
            // The layout manager's stored size is replaced by the on-screen visible rect when the
            // view has no transform, so a partly off-screen list scrolls by what is visible.
            if (layoutManager.recyclerView.getMatrix().isIdentity() && layoutManager.recyclerView.getGlobalVisibleRect(rect)) {
                height = rect.height();
                width = rect.width();
            }
            int vScroll;
            int hScroll;
            // Scroll forward or backward by one page minus padding
            if (action != AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
                if (action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
                    vScroll = 0;
                    hScroll = 0;
                } else {
                    if (layoutManager.recyclerView.canScrollVertically(-1)) {
                        // Scroll distance is one visible page minus padding: for example, height
                        // 1000 with top and bottom padding 20 scrolls 960. The sign is negative
                        // for backward, and an axis that cannot move in that direction gets 0.
                        vScroll = -(height - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom());
                    } else {
                        vScroll = 0;
                    }
                    if (layoutManager.recyclerView.canScrollHorizontally(-1)) {
                        hScroll = -(width - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight());
                    } else {
                        hScroll = 0;
                    }
                }
            } else {
                if (layoutManager.recyclerView.canScrollVertically(1)) {
                    vScroll = height - layoutManager.getPaddingTop() - layoutManager.getPaddingBottom();
                } else {
                    vScroll = 0;
                }
                if (layoutManager.recyclerView.canScrollHorizontally(1)) {
                    hScroll = width - layoutManager.getPaddingLeft() - layoutManager.getPaddingRight();
                } else {
                    hScroll = 0;
                }
            }
            // Returns true only when some distance was computed on either axis.
            if (vScroll != 0 || hScroll != 0) {
                layoutManager.recyclerView.X(hScroll, vScroll, true);
                return true;
            }
        }
        // Reached when updates are pending, there is no layout manager, the action is neither
        // forward nor backward scroll, or neither axis can move.
        return false;
    }
}
