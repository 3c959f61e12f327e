/*
 * Keeps a time-limited stand-down marker and a screen-state note as small text files in the app's
 * internal files directory. snooze writes an absolute expiry time in epoch millis. isStandingDown
 * reads that time back and deletes the file once it has expired, cannot be parsed or lies too far
 * ahead; clearSnooze deletes it early. Each method catches and logs its own exceptions instead of
 * throwing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.elradex.player.MainActivity;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Watchdog {
    public static final Watchdog INSTANCE = new Watchdog();

    public static final long INSTALL_PROMPT_MS = 10 * 60 * 1000L;   // 10 min
    public static final long PERMISSION_PROMPT_MS = 10 * 60 * 1000L;   // 10 min
    public static final long EXIT_MS = 30 * 60 * 1000L;   // 30 min

    /** Stand-down flag file — lives in the player's internal storage, written/read here. */
    private static final String FILE_NAME = "watchdog-suppress-until";
    private static final String STATE_FILE = "player-screen-state";
    /**
     * Upper bound of 3600000 ms on how far ahead a stored expiry may lie; any larger gap is
     * treated as invalid.
     */
    private static final long MAX_WINDOW_MS = 60 * 60 * 1000L;
    private static final String TAG = "PFP-Watchdog";

    private Watchdog() {
    }

    public static boolean isStandingDown(Context context) {
        try {
            File f = new File(context.getFilesDir(), FILE_NAME);
            if (!f.exists()) return false;
            String raw = StringsKt.trim(FilesKt.readText(f, Charsets.UTF_8)).toString();
            Long until = StringsKt.toLongOrNull(raw);
            if (until == null) {  // corrupt/garbage
                f.delete();
                return false;
            }
            long now = System.currentTimeMillis();
            // For example, with now = 1000, an until of 1000 + 3600001 exceeds the cap and the
            // file is deleted, while an until at or before now counts as expired. A snooze longer
            // than an hour is therefore discarded on its first read.
            if (now >= until || until - now > MAX_WINDOW_MS) {
                f.delete();
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "could not read the stand-down flag — assuming active", e);
            return false;
        }
    }

    public static void clearSnooze(MainActivity activity) {
        try {
            File f = new File(activity.getFilesDir(), FILE_NAME);
            if (f.delete()) Log.i(TAG, "stand-down cleared — watching again");
        } catch (Exception e) {
            Log.e(TAG, "could not clear the stand-down flag", e);
        }
    }

    public static void snooze(Context context, long windowMs, String why) {
        // windowMs is not capped here, so an over-long window is written to the file and then
        // rejected by isStandingDown.
        long until = System.currentTimeMillis() + windowMs;
        try {
            File f = new File(context.getFilesDir(), FILE_NAME);
            FilesKt.writeText(f, String.valueOf(until), Charsets.UTF_8);
            Log.i(TAG, "standing down for " + (windowMs / 1000) + "s (" + why + ")");
        } catch (Exception e) {
            Log.e(TAG, "could not write the stand-down flag (" + why + ")", e);
        }
    }

    public static void recordState(MainActivity activity, String state) {
        try {
            File f = new File(activity.getFilesDir(), STATE_FILE);
            // Stored as the state, a colon and the current epoch millis (for example idle:12345),
            // replacing any previous contents.
            FilesKt.writeText(f, state + ":" + System.currentTimeMillis(), Charsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "could not write the screen-state flag", e);
        }
    }
}
