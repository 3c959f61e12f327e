package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Margin layout params that also carry a behavior, an enabled flag (true by default) and a
 * reusable bounds rectangle.
 */
public class BehaviorLayoutParams extends ViewGroup.MarginLayoutParams {
    public RecyclerView.ViewHolder behavior;
    public boolean enabled = true;
    public final Rect bounds = new Rect();
    public boolean pendingUpdate = false;

    public BehaviorLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorLayoutParams(int width, int height) {
        super(width, height);
    }

    public BehaviorLayoutParams(ViewGroup.MarginLayoutParams other) {
        super(other);
    }

    public BehaviorLayoutParams(ViewGroup.LayoutParams other) {
        super(other);
    }

    /** Copies the size, the margins, the behavior and both flags of source. */
    public BehaviorLayoutParams(BehaviorLayoutParams source) {
        super((ViewGroup.MarginLayoutParams) source);
        this.behavior = source.behavior;
        this.enabled = source.enabled;
        this.pendingUpdate = source.pendingUpdate;
    }
}
