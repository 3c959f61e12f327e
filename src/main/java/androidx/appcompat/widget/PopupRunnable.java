/*
 * Runs one of two deferred actions on a ListPopupWindow, chosen by the mode byte: mode 0 hides the
 * list's selection and requests a relayout, and any other mode shows the popup again with input
 * method not needed.
 */
package androidx.appcompat.widget;

import android.view.View;
import android.widget.PopupWindow;

public final class PopupRunnable implements Runnable {
    public final byte mode;
    public final ListPopupWindow popup;

    public PopupRunnable(ListPopupWindow popup, byte mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void run() {
        final ListPopupWindow popup = this.popup;
        switch (this.mode) {
            case 0:
                DropDownListView dropDownList;
                if ((dropDownList = popup.mDropDownList) != null) {
                    dropDownList.setListSelectionHidden(true);
                    dropDownList.requestLayout();
                    return;
                }
                return;
            default:
                View listView = popup.mDropDownList;
                // Re-shows only while the attached list has more items than child views and no
                // more children than mListItemExpandMaximum; otherwise nothing happens.
                if (listView != null && listView.isAttachedToWindow() && popup.mDropDownList.getCount() > popup.mDropDownList.getChildCount() && popup.mDropDownList.getChildCount() <= popup.mListItemExpandMaximum) {
                    popup.mPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                    popup.show();
                    return;
                }
                return;
        }
    }
}
