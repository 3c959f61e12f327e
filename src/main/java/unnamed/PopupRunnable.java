package unnamed;

import android.view.View;

/**
 * Mode 0 hides the list selection and relays out the list. Any other mode may show the popup
 * again.
 */
public final class PopupRunnable implements Runnable {
    public final byte mode;
    public final PopupPresenter popup;

    public PopupRunnable(PopupPresenter popupPresenter, byte b) {
        this.mode = b;
        this.popup = popupPresenter;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        final PopupPresenter popup = this.popup;
        switch (mode) {
            case 0:
                DropDownList dropDownList;
                if ((dropDownList = popup.dropDownList) != null) {
                    dropDownList.setListSelectionHidden(true);
                    dropDownList.requestLayout();
                    return;
                }
                return;
            default:
                View listView = popup.dropDownList;
                // The popup is shown only when the list is attached, holds more items than it has
                // child views, and the child views do not exceed maxVisibleItems.
                if (listView != null && listView.isAttachedToWindow() && popup.dropDownList.getCount() > popup.dropDownList.getChildCount() && popup.dropDownList.getChildCount() <= popup.maxVisibleItems) {
                    popup.popupWindow.setInputMethodMode(2);
                    popup.show();
                    return;
                }
                return;
        }
    }
}
