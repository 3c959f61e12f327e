/*
 * Applies a remote brightness command to the activity window and reports the outcome back through
 * ResultReporter.
 */
package unnamed

/** set_brightness on the UI thread: the window's brightness follows [brightness] (0..100). */
class BrightnessRunnable(
    private val host: AppComponent,
    private val brightness: Int,
    private val id: String,
    private val command: String,
) : Runnable {
    override fun run() {
        try {
            val window = host.activity.window
            val attributes = window.attributes
            // Maps the 0..100 scale onto the window's 0..1 range; for example, 75 becomes 0.75.
            attributes.screenBrightness = brightness / 100f
            // Assigning the attributes back is what makes the window apply the changed value.
            window.attributes = attributes
            ResultReporter.report(host, id, command, "ok", resultMap = mapOf("brightness" to brightness))
        } catch (e: Exception) {
            // Any exception is reported as an error, with the class name when the message is null.
            ResultReporter.report(host, id, command, "error", e.message ?: e.javaClass.simpleName)
        }
    }
}
