package unnamed

import android.view.View
import com.elradex.player.MainActivity

/** The exit button leaves the player and hands the home screen back when that is allowed. */
class ExitButtonListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.exitApp(true, false)
    }
}
