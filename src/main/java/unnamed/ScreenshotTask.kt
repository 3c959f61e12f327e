/*
 * Captures the activity's window into a bitmap as big as the decor view and sends it back as a
 * command result. It first asks PixelCopy, waiting at most COPY_TIMEOUT_MS; if that fails or times
 * out, it draws the view tree on the main thread instead. The bitmap is then compressed to JPEG at
 * JPEG_QUALITY and sent as base64 with its width and height. Any exception is reported as an error
 * result.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.PixelCopy
import java.io.ByteArrayOutputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * screenshot: copies the activity's window (video layers included) with PixelCopy, or draws the
 * view tree when the copy fails, and answers with the picture as base64 JPEG.
 */
class ScreenshotTask(
    private val handler: CommandHandler,
    private val id: String,
    private val command: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val window = handler.host.activity.window
            val decorView = window.decorView
            val width = decorView.width
            val height = decorView.height
            // A view that has not been laid out yet has zero size, and createBitmap rejects a zero
            // dimension, so the command answers no_window instead.
            if (width == 0 || height == 0) {
                CommandHandler.sendCommandResultWithDefaults(handler, id, command, "error", "no_window", null, 48)
                return
            }
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The result is null when PixelCopy has not called back within 5 s; both null and any
            // code other than SUCCESS lead to the fallback draw.
            val copyResult =
                withTimeoutOrNull(COPY_TIMEOUT_MS) {
                    // The callback is posted on the main looper and resumes this coroutine with
                    // the PixelCopy result code.
                    suspendCancellableCoroutine { cont ->
                        PixelCopy.request(window, bitmap, { result -> cont.resume(result) }, Handler(Looper.getMainLooper()))
                    }
                }
            if (copyResult != PixelCopy.SUCCESS) {
                // Drawing the views captures only what the views render themselves, so surface
                // content such as video can be missing from the fallback picture.
                withContext(Dispatchers.Main) { decorView.draw(Canvas(bitmap)) }
            }
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            // The JPEG bytes are already in out, so the pixel memory can be released before
            // encoding.
            bitmap.recycle()
            CommandHandler.sendCommandResultWithDefaults(
                handler,
                id,
                command,
                "ok",
                null,
                mapOf(
                    "format" to "jpeg",
                    "width" to width,
                    "height" to height,
                    "data" to Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP),
                ),
                40,
            )
        } catch (e: Exception) {
            // The error carries the exception's message, or its class name when the message is
            // null.
            CommandHandler.sendCommandResultWithDefaults(handler, id, command, "error", e.message ?: e.javaClass.simpleName, null, 48)
        }
    }

    private companion object {
        const val COPY_TIMEOUT_MS = 5_000L
        const val JPEG_QUALITY = 80
    }
}
