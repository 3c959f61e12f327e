/*
 * Base insets implementation that reports nothing. It has no insets and no cutout, is neither
 * consumed nor round, and returns empty rect lists; its setters and apply methods are no-ops that
 * subclasses may override. CONSUMED is computed once at class load by choosing a builder for the
 * running SDK level and following a chain of impl accessors. equals and hashCode go through the
 * overridable getters, so a subclass that reports real insets gets value equality without
 * redefining them.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class InsetsHolder {

    public static final WindowInsetsImpl CONSUMED;
    public final WindowInsetsImpl impl;

    static {
        int sdk = Build.VERSION.SDK_INT;
        // Branches are checked from the highest SDK level down, and the first match wins. For
        // example, SDK 33 is below UPSIDE_DOWN_CAKE but at least S, so Api31Impl is chosen; below
        // Q, BaseImpl is used.
        CONSUMED = (sdk >= 36 ? new Api36Impl() : sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? new Api35Impl() : sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ? new Api34Impl() : sdk >= Build.VERSION_CODES.S ? new Api31Impl() : sdk >= Build.VERSION_CODES.R ? new Api30Impl() : sdk >= Build.VERSION_CODES.Q ? new Api29Impl() : new BaseImpl()).build().impl.getImpl().impl.getCurrentImpl().impl.getStableImpl();
    }

    public InsetsHolder(WindowInsetsImpl impl) {
        this.impl = impl;
    }

    public void applyDisplayCutout(CutoutInfo cutoutInfo) {
    }

    public void applyInsets(int i) {
    }

    public void applyToView(View view) {
    }

    public void attachToView(View view) {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof InsetsHolder)) {
            return false;
        }
        InsetsHolder other = (InsetsHolder) obj;
        // Comparing through getters rather than fields lets subclass overrides decide equality;
        // the two boolean flags are checked before the insets and cutout.
        return isConsumed() == other.isConsumed() && isRound() == other.isRound() && Objects.equals(getInsets(), other.getInsets()) && Objects.equals(getStableInsets(), other.getStableInsets()) && Objects.equals(getDisplayCutout(), other.getDisplayCutout());
    }

    public Insets getDefaultInsets() {
        return getInsets();
    }

    public DisplayCutout getDisplayCutout() {
        return null;
    }

    public Insets getInsets() {
        return Insets.NONE;
    }

    public List<Rect> getMandatoryRects(int i) {
        return Collections.emptyList();
    }

    public WindowInsetsImpl getImpl() {
        return impl;
    }

    public Insets getOffsetInsets() {
        return getInsets();
    }

    public List<Rect> getSafeRects(int i) {
        return Collections.emptyList();
    }

    public WindowInsetsImpl getStableImpl() {
        return impl;
    }

    @Override
    public int hashCode() {
        // Hashes the same five getter values that equals compares, so objects that are equal
        // always produce equal hashes.
        return Objects.hash(isConsumed(), isRound(), getInsets(), getStableInsets(), getDisplayCutout());
    }

    public void reset() {
    }

    public void setBoundingRects(Rect[][] rects) {
    }

    public void setGestureRects(Rect[][] rects) {
    }

    public void setOverriddenInsets(Insets[] insets) {
    }

    public void setStableInsets(Insets insets) {
    }

    public WindowInsetsImpl withInsets(int left, int top, int right, int bottom) {
        // Ignores all four arguments and returns the shared CONSUMED instance.
        return CONSUMED;
    }

    public Insets getSystemWindowInsets() {
        return getInsets();
    }

    public Insets getStableInsets() {
        return Insets.NONE;
    }

    public void consumeWith(WindowInsetsImpl insets) {
    }

    public WindowInsetsImpl getCurrentImpl() {
        return impl;
    }

    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }
}
