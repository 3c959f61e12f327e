package unnamed

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import com.elradex.player.MainActivity

/** Any touch on the screen shows the exit button for a while. The touch itself is not consumed. */
class RootTouchListener(private val activity: MainActivity) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            activity.showExitButton()
        }
        return false
    }
}
