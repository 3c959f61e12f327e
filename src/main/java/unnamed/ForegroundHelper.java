package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * The API 34 foreground start: from Android 14 a foreground service has to name its type, and the
 * watchdog service is declared in the manifest as mediaPlayback.
 */
public final class ForegroundHelper {

    /** The watchdog's notification id. */
    private static final int NOTIFICATION_ID = 1042;

    private ForegroundHelper() {
    }

    public static void start(Service service, Notification notification) {
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
