/*
 * Reads colors from theme attributes by putting one attribute id in a shared one-element array and
 * resolving it against the context's theme. The disabled-color helper prefers a stateful color
 * list's disabled entry and otherwise scales the plain color's alpha by the theme's disabledAlpha;
 * checkAppCompatTheme only logs when the theme lacks an AppCompat attribute.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

public abstract class ThemeUtils {
    /**
     * One TypedValue per thread, created on first use and reused afterwards.
     */
    public static final ThreadLocal TL_TYPED_VALUE = new ThreadLocal();

    public static final int[] DISABLED_STATE_SET;
    public static final int[] FOCUSED_STATE_SET;
    public static final int[] PRESSED_STATE_SET;
    public static final int[] CHECKED_STATE_SET;
    public static final int[] EMPTY_STATE_SET;
    /**
     * getThemeAttrColor and getThemeAttrColorStateList overwrite index 0 before each lookup, so they must not run at the same time on
     * different threads.
     */
    public static final int[] TEMP_ARRAY;

    public static void checkAppCompatTheme(View view, Context context) {
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.AppCompatTheme);
        try {
            if (!typedArray.hasValue(R.styleable.AppCompatTheme_windowActionBar)) {
                Log.e("ThemeUtils", "View " + view.getClass() + " is an AppCompat widget that can only be used with a Theme.AppCompat theme (or descendant).");
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if the check throws.
            typedArray.recycle();
        }
    }

    public static int getDisabledThemeAttrColor(Context context, int attr) {
        ColorStateList colorStateList = getThemeAttrColorStateList(context, attr);
        // A negative attribute id in DISABLED_STATE_SET means not enabled, so this picks the
        // list's disabled color, or its default if none matches.
        if (colorStateList != null && colorStateList.isStateful()) {
            return colorStateList.getColorForState(DISABLED_STATE_SET, colorStateList.getDefaultColor());
        }
        ThreadLocal threadLocal = TL_TYPED_VALUE;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue == null) {
            typedValue = new TypedValue();
            threadLocal.set(typedValue);
        }
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
        float disabledAlpha = typedValue.getFloat();
        int color = getThemeAttrColor(context, attr);
        // For example an opaque color with disabledAlpha 0.5 gets alpha round(255 * 0.5) = 128.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * disabledAlpha));
    }

    public static int getThemeAttrColor(Context context, int attr) {
        TEMP_ARRAY[0] = attr;
        // A null attribute set means values come only from the theme.
        TypedArray typedArray = context.obtainStyledAttributes(null, TEMP_ARRAY);
        try {
            // An unset attribute yields 0, a fully transparent black.
            return typedArray.getColor(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        TEMP_ARRAY[0] = attr;
        TypedArray typedArray = context.obtainStyledAttributes(null, TEMP_ARRAY);
        try {
            if (typedArray.hasValue(0)) {
                // A referenced color resource is loaded through AppCompatResources first; on a
                // zero id or null result the TypedArray's own value is used.
                int resourceId = typedArray.getResourceId(0, 0);
                if (resourceId != 0) {
                    ColorStateList loaded = AppCompatResources.getColorStateList(context, resourceId);
                    if (loaded != null) {
                        return loaded;
                    }
                }
            }
            // Returns null when the attribute is not set in the theme.
            return typedArray.getColorStateList(0);
        } finally {
            typedArray.recycle();
        }
    }

    static {
        DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};
        FOCUSED_STATE_SET = new int[]{android.R.attr.state_focused};
        PRESSED_STATE_SET = new int[]{android.R.attr.state_pressed};
        CHECKED_STATE_SET = new int[]{android.R.attr.state_checked};
        EMPTY_STATE_SET = new int[0];
        TEMP_ARRAY = new int[1];
    }
}
