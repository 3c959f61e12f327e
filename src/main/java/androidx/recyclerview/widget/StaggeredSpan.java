package androidx.recyclerview.widget;

import android.view.View;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.KindComparator;
import unnamed.WeightedSample;

/**
 * Represents a set of Views in a StaggeredGridLayoutManager that are in the same span.
 * Built with the no-argument constructor it instead keeps weighted samples in a sliding window.
 */
public final class StaggeredSpan {
    public static final KindComparator NUMBER_COMPARATOR = new KindComparator((byte) 11);
    public static final KindComparator VALUE_COMPARATOR = new KindComparator((byte) 12);
    public int cachedStart;
    public int cachedEnd;
    public int visibleLength;
    public int spareCount;
    public final Object data;
    public final ArrayList views;

    public StaggeredSpan(StaggeredGridLayoutManager data, int index) {
        this.data = data;
        views = new ArrayList();
        cachedStart = Integer.MIN_VALUE;
        cachedEnd = Integer.MIN_VALUE;
        visibleLength = 0;
        spareCount = index;
    }


    /**
     * Adds a weighted sample and keeps the total weight at most 2000. It works only on an instance
     * from the no-argument constructor, because data must be the WeightedSample pool.
     */
    public final void addSample(int weight, float value) {
        WeightedSample[] recycledSamples = (WeightedSample[]) data;


        // In sample mode cachedStart records which comparator last sorted the list: 1 for
        // NUMBER_COMPARATOR, 0 for VALUE_COMPARATOR and -1 for neither. The list is sorted only when
        // that order changes.
        if (cachedStart != 1) {
            Collections.sort(views, NUMBER_COMPARATOR);
            cachedStart = 1;

        }
        final WeightedSample sample;
        int spares= spareCount;
        // A segment returned to the pool by trimming is reused before a new one is allocated.
        if (spares > 0) {
            sample = recycledSamples[spareCount =spares - 1];
        } else {
            sample = new WeightedSample();
        }
        // In sample mode cachedEnd is a running sample counter, not a pixel line.
        sample.number=cachedEnd++;
        sample.weight=weight;
        sample.value=value;

        views.add(sample);
        visibleLength = (visibleLength + weight);

        // Trim the oldest segments until the total weight fits into 2000
        while (visibleLength > 2000) {
            int toRemove = visibleLength - 2000;
            // Trimming always works from the head of the NUMBER_COMPARATOR order. Example: with a
            // total of 2200, a head of weight 150 is removed (2050 left), then a next head of 400
            // is cut to 350, leaving exactly 2000.
            final WeightedSample head = (WeightedSample) views.get(0);
            if (head.weight<= toRemove) {
                visibleLength = visibleLength - head.weight;

                views.remove(0);

                spares = spareCount;
                // The pool keeps at most 5 spares, and any further removed segments are dropped.
                if (spares < 5) {
                    spareCount=(spares + 1);
                    recycledSamples[spares] = head;
                }
            } else {
                head.weight=(head.weight - toRemove);
                visibleLength=(visibleLength - toRemove);
            }
        }
    }

    /* Caches the end line from the last view */
    public final void updateEndFromLastView() {
        // This throws IndexOutOfBoundsException on an empty span, so getEndLine checks for
        // emptiness before calling it.
        View view = (View) views.get(views.size() - 1);
        StaggeredLayoutParams layoutParams = (StaggeredLayoutParams) view.getLayoutParams();
        StaggeredGridLayoutManager staggeredGridLayoutManager =(StaggeredGridLayoutManager) data;
        this.cachedEnd = staggeredGridLayoutManager.mPrimaryOrientation.getDecoratedEnd(view);

    }

    /**
     * Resets the span
     */
    public final void reset() {
        // spareCount is left unchanged, so pooled segments survive a reset.
        views.clear();

        cachedStart = Integer.MIN_VALUE;
        cachedEnd = Integer.MIN_VALUE;
        visibleLength = 0;
    }

    public final int findFirstVisiblePosition() {
        boolean reverseLayout = ((StaggeredGridLayoutManager) data).mReverseLayout;
        int size;
        // When the manager's mReverseLayout flag is set, the scan runs from the last view back to
        // the first.
        if (reverseLayout) {
            size = views.size() - 1;
            return findOneVisiblePosition(size, -1);
        }
        size = views.size();
        return findOneVisiblePosition(0, size);
    }

    public final int findLastVisiblePosition() {
        boolean reverseLayout = ((StaggeredGridLayoutManager) data).mReverseLayout;
        int size;
        if (reverseLayout) {
            size = 0;
            return findOneVisiblePosition(size, views.size());
        }
        size = views.size() - 1;
        return findOneVisiblePosition(size, -1);
    }

    /**
     * The scan runs from fromIndex toward toIndex, excluding toIndex, in whichever direction
     * toIndex lies. Views wholly inside or wholly outside the padded bounds are skipped, and -1
     * means none qualified.
     */
    public final int findOneVisiblePosition(int fromIndex, int toIndex) {
        // Returns the position of the first view that is visible but crosses a bound
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) data;
        int start = staggeredGridLayoutManager.mPrimaryOrientation.getStartAfterPadding();
        int end = staggeredGridLayoutManager.mPrimaryOrientation.getEndAfterPadding();
        int next = toIndex > fromIndex ? 1 : -1;
        int i = fromIndex;
        while (i != toIndex) {
            View view = (View) views.get(i);
            int childStart = staggeredGridLayoutManager.mPrimaryOrientation.getDecoratedStart(view);
            int childEnd = staggeredGridLayoutManager.mPrimaryOrientation.getDecoratedEnd(view);
            boolean partiallyVisible = childStart <= end && childEnd >= start;
            if (partiallyVisible && (childStart < start || childEnd > end)) {
                return staggeredGridLayoutManager.getPosition(view);
            }
            i += next;
        }
        return -1;
    }
    /**
     * Returns the farthest view of an unbroken run of focusable views that lie on the
     * given direction's side of {@code itemIndex}, or null if there is none.
     */
    public final View findFocusableView(int itemIndex, int direction) {
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) data;
        View view = null;
        if (direction == -1) {
            int size = views.size();
            for (int i = 0; i < size; i++) {
                View candidate = (View) views.get(i);
                if (staggeredGridLayoutManager.mReverseLayout && staggeredGridLayoutManager.getPosition(candidate) <= itemIndex
                        || !staggeredGridLayoutManager.mReverseLayout && staggeredGridLayoutManager.getPosition(candidate) >= itemIndex
                        || !candidate.hasFocusable()) {
                    break;
                }
                view = candidate;
            }
        } else {
            for (int index = views.size() - 1; index >= 0; index--) {
                View candidate = (View) views.get(index);
                if (staggeredGridLayoutManager.mReverseLayout && staggeredGridLayoutManager.getPosition(candidate) >= itemIndex
                        || !staggeredGridLayoutManager.mReverseLayout && staggeredGridLayoutManager.getPosition(candidate) <= itemIndex
                        || !candidate.hasFocusable()) {
                    break;
                }
                view = candidate;
            }
        }
        return view;
    }

    /**
     * Returns the end line for this span.
     *
     * @param def The value to return if end line is not already calculated.
     * @return The end line for this span
     * @see #getStartLine(int)
     */
    public final int getEndLine(int def) {
        int endLine;
        // An empty span returns def without caching it, so a later call computes the line once
        // views exist.
        if (cachedEnd != Integer.MIN_VALUE) {
            endLine = cachedEnd;
        } else if (this.views.size() == 0) {
            endLine = def;
        } else {
            updateEndFromLastView();
            endLine = this.cachedEnd;
        }
        return endLine;
    }
    /**
     * Returns the weighted median of the recorded values
     *
     * @return The median or {@link Float#NaN} if span contains no segments.
     */
    public final float getMedian() {
        if (cachedStart != 0) {
            Collections.sort(views, VALUE_COMPARATOR);
            cachedStart=0;
        }
        // Example: weights 300, 500 and 400 give a half of 600. The running sums are 300 then 800,
        // so the second segment's ratio is returned. With no segments the half is 0 and the loop
        // never runs.
        float halfWeight = visibleLength * 0.5f;
        int weightSum = 0;

        for (int i = 0; i < views.size(); i++) {
            WeightedSample sample = (WeightedSample) views.get(i);
            weightSum = weightSum + sample.weight;
            if (weightSum >= halfWeight) {
                return sample.value;
            }
        }
        if (views.isEmpty()) {
            return Float.NaN;
        }
        // This fallback applies when no running sum reaches half of visibleLength.
        return ((WeightedSample) views.get(views.size() - 1)).value;
    }

    /**
     * Returns the start line for this span.
     *
     * @param def The value to return if start line is not already calculated.
     * @return The start line for this span
     * @see #getEndLine(int)
     */
    public final int getStartLine(int def) {
        int startLine;
        if (cachedStart != Integer.MIN_VALUE) {
            startLine = cachedStart;
        } else if (this.views.size() == 0) {
            startLine = def;
        } else {
            View startView = (View) views.get(0);
            StaggeredLayoutParams lp = (StaggeredLayoutParams) startView.getLayoutParams();


            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) data;
            cachedStart = (staggeredGridLayoutManager.mPrimaryOrientation.getDecoratedStart(startView));

            startLine = cachedStart;

        }
        return startLine;
    }


    /**
     * In sample mode data is a pool of up to 5 reusable segments, and cachedStart -1 forces a sort
     * on first use.
     */
    public StaggeredSpan() {
        data = new WeightedSample[5];
        views = new ArrayList();
        cachedStart = -1;
    }
}
