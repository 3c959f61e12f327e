/*
 * Resizes and rotates one app WebView on the UI thread as a Runnable. The container's width and
 * height are captured when the task is built, not read when it runs.
 */
package unnamed;

import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Turns one app view by the given angle. Quarter turns swap the container's width and height, so
 * the turned page still fills the screen.
 */
public final class ApplyToViewTask implements Runnable {
    public final int width;
    public final int height;
    public final WebView view;
    public final boolean portraitItem;
    public final int degrees;

    public ApplyToViewTask(int width, int height, WebView view, boolean portraitItem, int degrees) {
        this.width = width;
        this.height = height;
        this.view = view;
        this.portraitItem = portraitItem;
        this.degrees = degrees;
    }

    @Override
    public final void run() {
        FrameLayout.LayoutParams params;
        // Only 90 and 270 swap the sides. A 0 or 180 turn, or a zero or negative size, falls back
        // to filling the parent.
        if ((this.degrees == 90 || this.degrees == 270) && this.width > 0 && this.height > 0) {
            // For example, a 1920 by 1080 container at 90 degrees gives a view 1080 wide and 1920
            // tall. Centering it lets the rotation about its middle cover the container exactly.
            params = new FrameLayout.LayoutParams(this.height, this.width);
            params.gravity = Gravity.CENTER;
        } else {
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        this.view.setLayoutParams(params);
        this.view.setRotation(this.degrees);
        Log.d("AppWebViewManager", "App view rotated to " + this.degrees + "° (portrait item: " + this.portraitItem + ")");
    }
}
