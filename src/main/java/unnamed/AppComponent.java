package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.elradex.player.MainActivity;
import com.elradex.player.admin.DeviceAdminReceiver;

/**
 * What the command code reaches the app through: the activity, its services and the system
 * services the commands need. Made when the activity is constructed, so every member reads the
 * activity at call time instead of copying its state.
 */
public final class AppComponent {
    public final MainActivity activity;
    public final Context context;

    public AppComponent(MainActivity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public final String deviceId() {
        return this.activity.getDeviceId();
    }

    /** The activity holds the app's services (download manager, storage, player ...). */
    public final MainActivity getServices() {
        return this.activity;
    }

    public final AudioManager getAudioManager() {
        return (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    public final DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public final ComponentName getAdminComponent() {
        return new ComponentName(this.context, DeviceAdminReceiver.class);
    }

    /** Device-owner state and the home-app setting. */
    public final KioskManager getOwnerHelper() {
        return this.activity.getKioskController();
    }

    /**
     * factory_reset runs only when its confirm value equals this: the device's own id, which the
     * server knows and which a command meant for another device cannot carry.
     */
    public final String getConfirmCode() {
        return deviceId();
    }
}
