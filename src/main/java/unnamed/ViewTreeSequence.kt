package unnamed

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

class ViewTreeSequence(private val view: View) {
    // Yields the view itself, then every view below it
    fun iterate(): Sequence<View> = sequence {
        yield(view)
        if (view is ViewGroup) {
            // This covers every nested level, not only direct children.
            yieldAll(view.descendants)
        }
    }
}
