package unnamed;

import android.media.AudioAttributes;
import android.os.Build;

/**
 * Lazily builds one shared AudioAttributes. Every instance is equal and shares one hash, since
 * equality ignores the cached field.
 */
public final class AudioAttributesHolder {

    public static final AudioAttributesHolder INSTANCE = new AudioAttributesHolder();

    public AudioAttributes attributes;

    static {
        String deviceInfo = Util.DEVICE_INFO;
    }

    public final AudioAttributes getAttributes() {
        if (this.attributes == null) {
            AudioAttributes.Builder usage = new AudioAttributes.Builder().setContentType(0).setFlags(0).setUsage(1);
            // Capture policy and haptic setters exist only from API 29, and spatialization setters
            // only from API 32.
            if (Build.VERSION.SDK_INT >= 29) {
                Trace2.applyCapturePolicy(usage);
                Trace2.applyHapticSettings(usage);
            }
            if (Build.VERSION.SDK_INT >= 32) {
                SpatialCompat.applySpatializationBehavior(usage);
                SpatialCompat.applyContentSpatialized(usage);
            }
            this.attributes = usage.build();
        }
        return this.attributes;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj != null && getClass() == obj.getClass();
    }

    public int hashCode() {
        return -436042064;
    }
}
