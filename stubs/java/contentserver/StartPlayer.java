/*
 * Host driver, not part of the app: starts the program the way Android does, in Robolectric (the
 * Application from the manifest, then the launcher activity through its launcher intent), with the
 * content server's stand-in running beside it. The main looper runs in real time, the app's log goes
 * to the console, and what the screen's text views show is printed every few seconds. Runs until
 * stopped, or for the seconds given in -Dstart.seconds. Started by `sh stubs/start.sh [seconds]`.
 */
package contentserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.media3.common.MimeTypes;
import org.robolectric.RuntimeEnvironment;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartPlayer {

    @Test
    public void run() throws Exception {
        // The app's log goes to the console, and to the file that the logcat stand-in (stubs/bin) reads.
        OutputStream deviceLog = new FileOutputStream(System.getenv("LOGCAT_FILE"), true);
        ShadowLog.stream = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                System.out.write(b);
                deviceLog.write(b);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                System.out.write(bytes, offset, length);
                deviceLog.write(bytes, offset, length);
            }
        }, true);
        long seconds = Long.getLong("start.seconds", 0L);
        ContentServer server = new ContentServer();
        server.start();
        System.out.println("Content server stand-in: HTTPS on 443, operator calls on http://127.0.0.1:" + ContentServer.OPERATOR_PORT);
        try {
            Context context = RuntimeEnvironment.getApplication();
            goOnline(context);
            addVideoDecoder();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> activityClass =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
            long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
            long nextPrint = 0;
            String lastScreen = "";
            while (System.currentTimeMillis() < end && !activity.isFinishing()) {
                ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                if (System.currentTimeMillis() >= nextPrint) {
                    nextPrint = System.currentTimeMillis() + 3000;
                    String screen = String.join(" | ", visibleTexts(activity.getWindow().getDecorView()));
                    if (!screen.equals(lastScreen)) {
                        System.out.println("SCREEN: " + screen);
                        lastScreen = screen;
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** The host's network: a validated Wi-Fi connection to the internet (Robolectric's has none). */
    public static void goOnline(Context context) {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * The host's H.264 decoder, the sample video's codec (Robolectric has none), as a device has one:
     * it hands each sample on as its frame.
     */
    public static void addVideoDecoder() {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MimeTypes.VIDEO_H264);
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.h264.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[] {level})
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        ShadowMediaCodec.addDecoder("host.h264.decoder", new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024,
                (in, out) -> out.put(in)));
    }

    /** The text of every shown TextView, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
