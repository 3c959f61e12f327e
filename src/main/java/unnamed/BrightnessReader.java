/*
 * Reports screen brightness as a percent from 0 to 100, taken from the system brightness setting.
 * A cached value takes its place when one is set and the app is not the device owner.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import kotlin.ranges.RangesKt;

import com.elradex.player.MainActivity;

public final class BrightnessReader {
    public final MainActivity activity;
    public volatile Integer cachedBrightness;
    public final ComponentName adminComponent;

    public BrightnessReader(MainActivity activity, ComponentName adminComponent) {
        this.activity = activity;
        this.adminComponent = adminComponent;
    }

    public final int getBrightness() {
        boolean isDeviceOwnerApp;
        int brightness = 100;
        try {
            // Scales the 0–255 setting to a percent, rounded to nearest. For example, 128 gives
            // 128 / 255 * 100 + 0.5 = 50.7, which truncates to 50. A missing setting defaults to
            // 255, giving 100, and any failure leaves 100.
            brightness = RangesKt.coerceIn((int) ((Settings.System.getInt(this.activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f) * 100.0f + 0.5f), 0, 100);
        } catch (Exception ignored) {
        }
        try {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Any failure here, including a null service, counts as not being device owner.
            isDeviceOwnerApp = devicePolicyManager.isDeviceOwnerApp(this.activity.getPackageName());
        } catch (Exception ignored) {
            isDeviceOwnerApp = false;
        }
        // The volatile field is read once, so the null check and the unboxing see the same value.
        Integer cached = this.cachedBrightness;
        return (isDeviceOwnerApp || cached == null) ? brightness : cached.intValue();
    }
}
