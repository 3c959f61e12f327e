package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Margin layout params that also carry a view holder, an insets-dirty flag (true by default) and a
 * reusable decor insets rectangle.
 */
public class RecyclerLayoutParams extends ViewGroup.MarginLayoutParams {
    public RecyclerView.ViewHolder viewHolder;
    public boolean insetsDirty = true;
    public final Rect decorInsets = new Rect();
    public boolean pendingInvalidate = false;

    public RecyclerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerLayoutParams(int width, int height) {
        super(width, height);
    }

    public RecyclerLayoutParams(ViewGroup.MarginLayoutParams other) {
        super(other);
    }

    public RecyclerLayoutParams(ViewGroup.LayoutParams other) {
        super(other);
    }

    /** Copies the size, the margins, the view holder and both flags of source. */
    public RecyclerLayoutParams(RecyclerLayoutParams source) {
        super((ViewGroup.MarginLayoutParams) source);
        this.viewHolder = source.viewHolder;
        this.insetsDirty = source.insetsDirty;
        this.pendingInvalidate = source.pendingInvalidate;
    }
}
