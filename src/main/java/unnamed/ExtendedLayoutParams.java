/*
 * Layout parameters that carry extra gravity and position fields on top of RecyclerLayoutParams.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ExtendedLayoutParams extends RecyclerLayoutParams {
    public int gravity;
    public int position;

    public ExtendedLayoutParams(int width, int height) {
        super(width, height);
        // Only this constructor sets gravity to -1; the others leave it at the int default of 0.
        gravity = -1;
        position = 0;
    }

    public ExtendedLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
    }

    public ExtendedLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
