/*
 * Holds one shared AudioAttributes for media playback, built lazily, and adds newer platform
 * options only where the running API level supports them.
 */
package unnamed;

import android.media.AudioAttributes;
import android.os.Build;

import androidx.media3.common.util.Util;

public final class AudioAttributesHolder {

    public static final AudioAttributesHolder INSTANCE = new AudioAttributesHolder();

    public AudioAttributes attributes;

    static {
        String deviceInfo = Util.DEVICE_DEBUG_INFO;
    }

    public final AudioAttributes getAttributes() {
        // Built on the first call and cached, so later calls return the same object.
        if (this.attributes == null) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN).setFlags(0).setUsage(AudioAttributes.USAGE_MEDIA);
            // Capture policy and haptic muting are set only from API 29 (Q).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
                builder.setHapticChannelsMuted(true);
            }
            // Spatialization settings are applied only from S_V2 (API 32).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                builder.setSpatializationBehavior(AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO);
                builder.setIsContentSpatialized(false);
            }
            this.attributes = builder.build();
        }
        return this.attributes;
    }

    /**
     * Any instance of exactly this class equals any other, and the constant hash code keeps
     * hashCode consistent with that.
     */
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
