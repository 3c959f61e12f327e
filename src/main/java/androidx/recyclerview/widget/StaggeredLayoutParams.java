/*
 * Layout params for a staggered grid that add a span field to the inherited recycler layout data.
 * Each constructor only forwards to the matching superclass constructor.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import unnamed.RecyclerLayoutParams;

/**
 * Subclass of RecyclerLayoutParams containing additional information about where views have been assigned to.
 */
public final class StaggeredLayoutParams extends RecyclerLayoutParams {

    /**
     * No constructor sets this, so it stays null until layout code assigns a span.
     */
    public StaggeredGridLayoutManager.Span span;

    public StaggeredLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredLayoutParams(ViewGroup.MarginLayoutParams lp) {
        super(lp);
    }

    public StaggeredLayoutParams(ViewGroup.LayoutParams lp) {
        super(lp);
    }

    public StaggeredLayoutParams(int width, int height) {
        super(width, height);
    }

}
