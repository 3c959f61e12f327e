package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.elradex.player.MainActivity;

/**
 * The device-owner checks the remote commands make: whether this app is the device owner, and
 * setting or clearing it as the HOME app (through the activity's {@link KioskManager}).
 */
public final class DevicePolicyHelper {
    public final MainActivity activity;
    public final ComponentName adminComponent;

    public DevicePolicyHelper(MainActivity activity, ComponentName adminComponent) {
        this.activity = activity;
        this.adminComponent = adminComponent;
    }

    /** May throw if the policy service cannot be reached; callers decide what that means. */
    public final boolean isOwner() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return devicePolicyManager.isDeviceOwnerApp(this.activity.getPackageName());
    }

    /** True once the HOME preference was changed; false when not device owner or on failure. */
    public final boolean setAsHome(boolean enabled) {
        return this.activity.getKioskController().setHomeApp(enabled);
    }
}
