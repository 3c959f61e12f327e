/*
 * Insets wrapper that answers inset queries by converting the type mask to platform types, then
 * wrapping the platform WindowInsets result. Attaching a view needs no work here.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class WindowInsetsImpl30 extends WindowInsetsBase {
    /**
     * Built once at class load by wrapping the platform's CONSUMED insets with a null view.
     */
    public static final WindowInsetsImpl CONSUMED_INSETS = WindowInsetsImpl.wrap(WindowInsets.CONSUMED, null);

    public WindowInsetsImpl30(WindowInsetsImpl windowInsetsImpl, WindowInsets windowInsets) {
        super(windowInsetsImpl, windowInsets);
    }

    @Override
    public InsetValues getInsets(int typeMask) {
        return InsetValues.of(this.platformInsets.getInsets(TypeMasks.toPlatform(typeMask)));
    }

    @Override
    public InsetValues getInsetsIgnoringVisibility(int typeMask) {
        return InsetValues.of(this.platformInsets.getInsetsIgnoringVisibility(TypeMasks.toPlatform(typeMask)));
    }

    @Override
    public void onViewAttached(View view) {
    }
}
