package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elradex.player.player.BootCompletedReceiver;

/**
 * Registered at runtime by {@link BootCompletedReceiver} when the boot completed before the first
 * unlock: on USER_UNLOCKED it unregisters itself, since only the first unlock after boot matters,
 * and hands the broadcast to the boot receiver, which then starts the player.
 */
public final class UserUnlockedReceiver extends BroadcastReceiver {

    private final BootCompletedReceiver bootReceiver;

    public UserUnlockedReceiver(BootCompletedReceiver bootReceiver) {
        this.bootReceiver = bootReceiver;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        context.unregisterReceiver(this);
        bootReceiver.onReceive(context, intent);
    }
}
