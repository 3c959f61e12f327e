/*
 * Extends the menu popup's drop-down list with two behaviours. Hover events are mapped to the menu
 * item under the pointer. They are reported to the listener set through setHoverListener as an
 * exit from the previous item followed by an enter on the new one, and hoveredItem remembers the
 * last item between events. DPAD keys on a selected row either open its submenu or close the menu.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.appcompat.widget.MenuPopupWindow;

public final class MenuHoverListView
    extends MenuPopupWindow.MenuDropDownListView
{
    public final byte enterSubmenuKey;
    public final byte exitSubmenuKey;
    /**
     * Null until setHoverListener is called; while it is null, hover events skip item tracking
     * entirely.
     */
    public MenuItemHoverListener hoverListener;
    /**
     * The last item reported as entered, or null when the pointer is over no menu item.
     */
    public MenuItemImpl hoveredItem;
    
    public MenuHoverListView(final Context context, final boolean hijackFocus) {
        super(context, hijackFocus);
        // In right-to-left layouts the DPAD left and right keys swap roles
        if (View.LAYOUT_DIRECTION_RTL == context.getResources().getConfiguration().getLayoutDirection()) {
            this.enterSubmenuKey = KeyEvent.KEYCODE_DPAD_LEFT;
            this.exitSubmenuKey = KeyEvent.KEYCODE_DPAD_RIGHT;
        }
        else {
            this.enterSubmenuKey = KeyEvent.KEYCODE_DPAD_RIGHT;
            this.exitSubmenuKey = KeyEvent.KEYCODE_DPAD_LEFT;
        }
    }
    
    @Override
    public boolean onHoverEvent(final MotionEvent motionEvent) {
        if (this.hoverListener != null) {
            final ListAdapter adapter = (ListAdapter)this.getAdapter();
            int headersCount;
            MenuAdapter menuAdapter;
            // The list may wrap the MenuAdapter in a HeaderViewListAdapter, so header rows are
            // counted to shift list positions onto menu positions.
            if (adapter instanceof HeaderViewListAdapter) {
                final HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter)adapter;
                headersCount = headerViewListAdapter.getHeadersCount();
                menuAdapter = (MenuAdapter)headerViewListAdapter.getWrappedAdapter();
            }
            else {
                headersCount = 0;
                menuAdapter = (MenuAdapter)adapter;
            }
            // For example, with one header row, list position 3 maps to menu item 2, while
            // position 0 becomes -1 and leaves no item hovered.
            int position;
            MenuItemImpl item;
            // A hover exit leaves no item hovered
            if (motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT || (position = this.pointToPosition((int)motionEvent.getX(), (int)motionEvent.getY())) == AdapterView.INVALID_POSITION || (position -= headersCount) < 0 || position >= menuAdapter.getCount()) {
                item = null;
            }
            else {
                item = menuAdapter.getItem(position);
            }
            final MenuItemImpl hoveredItem = this.hoveredItem;
            // Items are compared by reference. When the pointer moves, the old item gets its exit
            // callback before the new item gets its enter callback, and nothing fires while the
            // pointer stays on one item.
            if (hoveredItem != item) {
                final MenuBuilder menu = menuAdapter.getAdapterMenu();
                if (hoveredItem != null) {
                    this.hoverListener.onItemHoverExit(menu, hoveredItem);
                }
                this.hoveredItem = item;
                if (item != null) {
                    this.hoverListener.onItemHoverEnter(menu, item);
                }
            }
        }
        // The event always reaches the base list as well, whether or not a listener is set.
        return super.onHoverEvent(motionEvent);
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        // getSelectedView is null when no row is selected, and then both submenu keys fall through
        // to the base handler.
        final ListMenuItemView listMenuItemView = (ListMenuItemView)this.getSelectedView();
        if (listMenuItemView != null) {
            // The key is consumed even when the row is disabled or has no submenu, so the base
            // handler never sees it.
            if (keyCode == this.enterSubmenuKey) {
                if (listMenuItemView.isEnabled() && listMenuItemView.getItemData().hasSubMenu()) {
                    this.performItemClick(listMenuItemView, this.getSelectedItemPosition(), this.getSelectedItemId());
                }
                return true;
            }
            if (keyCode == this.exitSubmenuKey) {
                // Clears the selection before closing the menu that owns this adapter.
                this.setSelection(AdapterView.INVALID_POSITION);
                final ListAdapter adapter = (ListAdapter)this.getAdapter();
                MenuAdapter menuAdapter;
                if (adapter instanceof HeaderViewListAdapter) {
                    menuAdapter = (MenuAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
                }
                else {
                    menuAdapter = (MenuAdapter)adapter;
                }
                menuAdapter.getAdapterMenu().close(false);
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
    
    public void setHoverListener(final MenuItemHoverListener hoverListener) {
        this.hoverListener = hoverListener;
    }
}
