package unnamed

import android.util.Log

/**
 * Decides whether the next item change may show a freeze-frame of the current screen. After the
 * waiting screen, and before the first item ever, there is nothing worth freezing, so that change
 * is a plain cut.
 */
class TransitionController {
    @Volatile
    private var afterWaitingScreen = true

    fun canCapture(): Boolean = !afterWaitingScreen

    /** Called once an item has started: later changes may capture again. */
    fun reset() {
        afterWaitingScreen = false
    }

    fun onWaitingScreen(status: String?) {
        if (!afterWaitingScreen) {
            Log.d("TransitionController", "Waiting screen shown (${status ?: "default text"}) — next item starts with a plain cut")
        }
        afterWaitingScreen = true
    }
}
