package unnamed

import android.graphics.drawable.Drawable
import android.util.Log
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.elradex.player.MainActivity

/**
 * Once the image is loaded, its transition starts and the next item is due after [duration]
 * seconds. A failed load is skipped after 2 seconds and counts as not completed.
 */
class ImageLoadListener(
    private val item: PlaylistItem,
    private val activity: MainActivity,
    private val duration: Int,
) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        Log.e("MainActivity", "❌ Image failed to load: ${item.url}. Skipping in 2 seconds.", e)
        activity.mainHandler.removeCallbacks(activity.advanceRunnable)
        activity.mainHandler.postDelayed({ activity.advanceToNext(false) }, 2_000L)
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        activity.startTransition(activity.imagePlayerView)
        activity.mainHandler.removeCallbacks(activity.advanceRunnable)
        activity.mainHandler.postDelayed(activity.advanceRunnable, duration * 1000L)
        return false
    }
}
