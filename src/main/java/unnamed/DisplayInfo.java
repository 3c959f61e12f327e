/*
 * Immutable value holder for display metrics with data-class style equality, hashing and text
 * form. The second constructor resolves a default for the mode list before delegating to the
 * first. equals, hashCode and toString all cover the same six fields in declaration order.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Primary screen characteristics: current size, density, refresh rate, rotation and the supported modes.
 */
public final class DisplayInfo {
    private final int currentWidthPx;
    private final int currentHeightPx;
    private final int densityDpi;
    private final float refreshRate;
    private final int rotation;
    private final List<DisplayMode> supportedModes;

    public DisplayInfo(int currentWidthPx, int currentHeightPx, int densityDpi, float refreshRate, int rotation,
            List<DisplayMode> supportedModes) {
        this.currentWidthPx = currentWidthPx;
        this.currentHeightPx = currentHeightPx;
        this.densityDpi = densityDpi;
        this.refreshRate = refreshRate;
        this.rotation = rotation;
        this.supportedModes = supportedModes;
    }

    /** Default-argument constructor: bit 0x20 of {@code mask} leaves supportedModes null. */
    public DisplayInfo(int currentWidthPx, int currentHeightPx, int densityDpi, float refreshRate, int rotation,
            List supportedModes, int mask, DefaultConstructorMarker marker) {
        // The passed list is ignored whenever bit 0x20 is set, so mask 0x21 with a non-empty list
        // still yields null; no other mask bit changes anything here.
        this(currentWidthPx, currentHeightPx, densityDpi, refreshRate, rotation,
                (mask & 0x20) != 0 ? null : supportedModes);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DisplayInfo)) {
            return false;
        }
        DisplayInfo other = (DisplayInfo) o;
        if (currentWidthPx != other.currentWidthPx) {
            return false;
        }
        if (currentHeightPx != other.currentHeightPx) {
            return false;
        }
        if (densityDpi != other.densityDpi) {
            return false;
        }
        // Float.compare makes NaN equal to NaN and tells 0.0f apart from -0.0f, which matches
        // Float.hashCode so that equal objects hash alike.
        if (Float.compare(refreshRate, other.refreshRate) != 0) {
            return false;
        }
        if (rotation != other.rotation) {
            return false;
        }
        // Two null lists count as equal; otherwise List.equals decides, so the same modes must
        // appear in the same order.
        return Intrinsics.areEqual(supportedModes, other.supportedModes);
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(currentWidthPx) * 31;
        result = DataClassSupport.addHash(currentHeightPx, result, 31);
        result = DataClassSupport.addHash(densityDpi, result, 31);
        result = (Float.hashCode(refreshRate) + result) * 31;
        result = DataClassSupport.addHash(rotation, result, 31);
        // The list hash is added last with no further multiply by 31, and a null list contributes
        // 0, which agrees with equals treating two nulls as equal.
        return result + (supportedModes == null ? 0 : supportedModes.hashCode());
    }

    @Override
    public final String toString() {
        // Produces text in field order, such as DisplayInfo(currentWidthPx=1080,
        // currentHeightPx=2400, densityDpi=420, ...), ending with the list's own toString and a
        // closing parenthesis.
        return DataClassSupport.startToString("DisplayInfo(currentWidthPx=", currentWidthPx, ", currentHeightPx=",
                currentHeightPx, ", densityDpi=").append(densityDpi).append(", refreshRate=").append(refreshRate)
                .append(", rotation=").append(rotation).append(", supportedModes=").append(supportedModes)
                .append(")").toString();
    }
}
