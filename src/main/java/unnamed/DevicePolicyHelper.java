package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.elradex.player.MainActivity;

/**
 * The device-owner side of the system commands (a reboot, for one): whether this app is the
 * device owner, the policy manager, and the admin component the policy calls name.
 */
public final class DevicePolicyHelper {
    public final MainActivity activity;
    public final ComponentName adminComponent;

    public DevicePolicyHelper(MainActivity activity, ComponentName adminComponent) {
        this.activity = activity;
        this.adminComponent = adminComponent;
    }

    public final DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) this.activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** Any failure reading the owner state counts as not device owner. */
    public final boolean isDeviceOwner() {
        try {
            return devicePolicyManager().isDeviceOwnerApp(this.activity.getPackageName());
        } catch (Exception ignored) {
            return false;
        }
    }
}
