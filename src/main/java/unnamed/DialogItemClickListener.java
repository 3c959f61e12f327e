package unnamed;

import android.view.View;

import androidx.media3.ui.PlayerControlView;

public final class DialogItemClickListener implements View.OnClickListener {
    public final PlayerControlView.PlaybackSpeedAdapter owner;
    public final int position;

    public DialogItemClickListener(PlayerControlView.PlaybackSpeedAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PlayerControlView controlView = owner.this$0;
        // When position is the selected one, the speed is not set again, but the settings window
        // is still dismissed.
        if (position != owner.selectedIndex) {
            controlView.setPlaybackSpeed(owner.playbackSpeeds[position]);
        }
        controlView.settingsWindow.dismiss();
    }
}
