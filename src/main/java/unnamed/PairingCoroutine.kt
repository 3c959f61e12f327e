/*
 * Switches the main screen to either a fresh pairing flow or a loading-then-registration flow,
 * running the activity calls on the main dispatcher. Mode 0 runs MainActivityTask with mode 2,
 * resets playback, stores a new code with the paired flag cleared, and then starts pairing. Any
 * other mode resets playback, swaps the visible views for the loading bar, waits half a second and
 * starts registration.
 */
package unnamed

import android.view.View
import com.elradex.player.MainActivity
import com.elradex.player.R
import kotlin.coroutines.Continuation
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class PairingCoroutine(
    val activity: MainActivity,
    continuation: Continuation<Any?>?,
    val mode: Byte,
) {
    // Mode 0 resets the pairing and requests a new code; any other mode shows the loading screen.
    suspend fun run() {
        if (mode.toInt() == 0) {
            withContext(
                Dispatchers.Main,
                MainActivityTask(activity, null, 2) as suspend CoroutineScope.() -> Unit,
            )
            withContext(
                Dispatchers.Main,
            ) { activity.resetPlayback() }
            val code: String = MainActivity.generatePairingCode()
            val editor = activity.prefs.edit()

            editor.putBoolean("isPaired", false)
            editor.putString("pendingPairingCode", code)
            // commit writes synchronously, so the stored code and cleared flag are in place before
            // startPairing runs.
            editor.commit()
            // The restarted heartbeat shows the stored code and sends it until pairing is confirmed.
            withContext(
                Dispatchers.Main,
            ) { activity.startPairing() }
        } else {
            withContext(
                Dispatchers.Main,
            ) { activity.resetPlayback() }

            // Only the loading bar stays visible; the exit button is raised so the loading views
            // do not cover it.
            activity.pairingView.visibility = View.GONE
            activity.playerContainer.visibility = View.GONE
            activity.downloadProgressView.visibility = View.GONE
            activity.loadingBar.visibility = View.VISIBLE
            activity.mainStatusText.text = activity.getString(R.string.loading_screen_loading)
            activity.exitButton.bringToFront()
            // Keeps the loading screen up for 500 ms before registration begins.
            delay(500.toDuration(DurationUnit.MILLISECONDS))
            withContext(
                Dispatchers.Main,
            ) { activity.startRegistration() }
        }
    }
}
