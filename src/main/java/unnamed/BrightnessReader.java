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

    public BrightnessReader(MainActivity mainActivity, ComponentName adminComponent) {
        this.activity = mainActivity;
        this.adminComponent = adminComponent;
    }

    /**
     * Returns 0–100, scaling the 0–255 system setting with rounding, e.g. 128 gives 50. Falls back
     * to 100 when the read fails.
     */
    public final int getBrightness() {
        boolean isDeviceOwnerApp;
        int i = 100;
        try {
            i = RangesKt.coerceIn((int) ((Settings.System.getInt(this.activity.getContentResolver(), "screen_brightness", 255) / 255.0f) * 100.0f + 0.5f), 0, 100);
        } catch (Exception unused) {
        }
        Context context = this.activity;
        try {
            Object systemService = context.getSystemService("device_policy");
            systemService.getClass();
            isDeviceOwnerApp = ((DevicePolicyManager) systemService).isDeviceOwnerApp(context.getPackageName());
        } catch (Exception unused2) {
            isDeviceOwnerApp = false;
        }
        Integer cached = this.cachedBrightness;
        // A device-owner app always gets the live setting; otherwise a set cached value takes
        // precedence.
        return (isDeviceOwnerApp || cached == null) ? i : cached.intValue();
    }
}
