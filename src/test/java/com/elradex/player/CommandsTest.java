/*
 * End-to-end Robolectric tests of the remote commands: each test launches MainActivity, pairs it
 * with a ContentServer shared by the class and waits for its WebSocket, then sends commands and
 * checks the command_result each one answers with. send() checks the answer's command and status
 * and hands back its payload for further checks, while error() returns just the error code.
 * Between polls for an answer the main looper runs, so work the app posts to it can finish and
 * send. Device-owner commands are tried first without and then with DeviceAdminReceiver set as
 * owner on the shadow DevicePolicyManager.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import com.bumptech.glide.Glide;
import com.elradex.player.admin.DeviceAdminReceiver;
import com.google.gson.JsonObject;
import contentserver.ContentServer;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLooper;

/** Remote commands the content server sends over the app's WebSocket, and their command_result answers. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
    /**
     * One server serves the whole class, started before and stopped after all tests; every test
     * launches its own activity against it.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits for the launched app's code to reach the server, pairs it and waits for its WebSocket; returns its id. */
    static String pairedDevice(ContentServer server, MainActivity activity) throws Exception {
        // The code must first show up in the server's device list, which happens once the app
        // reports it, before pair can be called; the id pair returns must match the activity's.
        String code = activity.getOrCreatePairingCode();
        assertTrue(AppHost.runUntil(() -> server.devicesJson().contains("\"" + code + "\""), 20000));
        assertEquals(activity.deviceId, server.pair(code));
        // Commands only reach the app once its socket is connected, so the helper waits for the
        // server to report it.
        assertTrue(AppHost.runUntil(() -> server.devicesJson().contains("\"webSocketConnected\": true"), 20000));
        return activity.deviceId;
    }

    /** The next command_result the device sent (with "requestId" as sent, if any), running the app meanwhile. */
    private static JsonObject nextResult(String deviceId) throws Exception {
        // A one-slot array lets the lambda store the message, since captured locals must be
        // effectively final.
        JsonObject[] result = new JsonObject[1];
        // Each poll asks awaitMessage with a wait of 10, and runUntil runs the main looper between
        // polls for up to 20 seconds.
        AppHost.runUntil(() -> {
            try {
                result[0] = server.awaitMessage(deviceId, "command_result", 10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return result[0] != null;
        }, 20000);
        // runUntil's false return is not checked; a missing result fails on this assertion
        // instead.
        assertNotNull("no command_result", result[0]);
        return result[0];
    }

    /** Sends a command over the WebSocket and returns its result's payload, checking its command and status. */
    private static JsonObject send(String deviceId, String command, String args, String status) throws Exception {
        String requestId = server.sendCommand(deviceId, command, args, true);
        JsonObject result = nextResult(deviceId);
        JsonObject payload = result.getAsJsonObject("payload");
        assertEquals(result.toString(), command, payload.get("command").getAsString());
        assertEquals(result.toString(), status, payload.get("status").getAsString());
        // Some results carry no requestId (see errorAnswersAndResultIds), so the id is only
        // compared when present.
        if (result.has("requestId")) assertEquals(requestId, result.get("requestId").getAsString());
        return payload;
    }

    /**
     * Expects status error and returns the error code, such as not_owner.
     */
    private static String error(String deviceId, String command, String args) throws Exception {
        return send(deviceId, command, args, "error").get("error").getAsString();
    }

    private static ShadowDevicePolicyManager makeDeviceOwner(MainActivity activity) {
        // Making DeviceAdminReceiver the device owner enables the owner-only commands; the shadow
        // is returned so tests can read what they set.
        ShadowDevicePolicyManager dpm = shadowOf(activity.getSystemService(DevicePolicyManager.class));
        dpm.setDeviceOwner(new ComponentName(activity, DeviceAdminReceiver.class));
        return dpm;
    }

    @Test
    public void playbackControlCommands() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);
        AudioManager audio = activity.getSystemService(AudioManager.class);

        // Each of these only has to answer ok; their effects are not checked here.
        for (String command : new String[] {"pause", "resume", "next", "previous", "request_now_playing", "reload_playlist", "force_update"}) {
            send(id, command, "{}", "ok");
        }
        // A level of 40 comes back as index 6, and the same 6 is read from AudioManager's music
        // stream.
        assertEquals(6, send(id, "set_volume", "{\"level\":40}", "ok").get("index").getAsInt());
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(send(id, "mute", "{}", "ok").get("muted").getAsBoolean());
        // Mute must bring the music stream to 0, and unmute must restore a nonzero volume.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(send(id, "unmute", "{}", "ok").get("muted").getAsBoolean());
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
        // With no seekable item playing, seek answers not_seekable.
        assertEquals("not_seekable", error(id, "seek", "{\"positionMs\":1000}"));
        assertEquals(90, send(id, "set_rotation", "{\"rotation\":90}", "ok").get("rotation").getAsInt());

        // The screen's picture reaches the server, unless screenshots are disabled.
        byte[] jpeg = Base64.decode(send(id, "screenshot", "{}", "ok").get("data").getAsString(), Base64.DEFAULT);
        // 0xFF 0xD8 are the JPEG start-of-image bytes, so the decoded data is a JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        send(id, "disable_screenshots", "{}", "ok");
        // While screenshots are disabled the command answers with an error; enabling them makes it
        // succeed again.
        assertEquals("screenshots_disabled", error(id, "screenshot", "{}"));
        send(id, "enable_screenshots", "{}", "ok");
        send(id, "screenshot", "{}", "ok");
    }

    @Test
    public void playbackCommandsSteerAPlayingDevice() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);
        // Two items of 30 seconds each: an image at index 0 and a web page at index 1.
        server.assignPlaylist(id, "{\"playlistId\":\"steer\",\"items\":["
                + "{\"type\":\"image\",\"url\":\"/media/sample.png\",\"duration\":30},"
                + "{\"type\":\"app\",\"url\":\"/media/webapp/index.html\",\"duration\":30}]}", null, null);
        try {
            // Playback has begun once the player container is visible and the image view holds a
            // drawable.
            assertTrue("playing", AppHost.runUntil(() -> activity.playerContainer.getVisibility() == View.VISIBLE
                    && activity.imagePlayerView.getDrawable() != null, 30_000));
            assertEquals(1, send(id, "next", "{}", "ok").get("index").getAsInt());
            assertEquals("the image gives way to the page", View.GONE, activity.imagePlayerView.getVisibility());
            assertEquals(0, send(id, "previous", "{}", "ok").get("index").getAsInt());
            AppHost.run(500);
            // 35 s of looper time is more than the item's 30 s, which would advance a running
            // item.
            send(id, "pause", "{}", "ok");
            ShadowLooper.idleMainLooper(35, TimeUnit.SECONDS);
            assertEquals("paused: the item's 30 s pass without an advance", 0, activity.currentIndex);
            send(id, "resume", "{}", "ok");
            AppHost.run(500);
            // 31 s passes the 30 s duration once, so exactly one advance is expected, from index 0
            // to 1.
            ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
            assertEquals("resumed: the item's timer runs again", 1, activity.currentIndex);
        } finally {
            // Glide's singleton is torn down so its state does not carry into later tests.
            Glide.tearDown();
        }
    }

    @Test
    public void deviceInfoAndDiagnosticsCommands() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);

        assertTrue(send(id, "ping", "{}", "ok").get("pong").getAsBoolean());
        // The expected version string ties this assertion to the build's version name.
        assertEquals("1.1.26", send(id, "get_device_info", "{}", "ok").get("appVersion").getAsString());
        JsonObject speed = send(id, "run_speedtest", "{\"url\":\"https://cdn.example/speedtest/1mb.bin\"}", "ok");
        // The download must total 1048576 bytes, which is 1 MiB.
        assertEquals(1048576, speed.get("bytes").getAsLong());
        assertTrue(send(id, "get_cache_stats", "{}", "ok").has("maxSizeBytes"));
        // A cutoff of one day deletes no files here.
        assertEquals(0, send(id, "purge_old_media", "{\"olderThanDays\":1}", "ok").get("deletedFiles").getAsInt());
        send(id, "clear_cache", "{}", "ok");
        // Without playlistId the command is refused outright; an unknown id fails with the HTTP
        // status folded into the error code.
        assertEquals("missing_playlistId", error(id, "prefetch_playlist", "{}"));
        assertEquals("fetch_failed_http_404", error(id, "prefetch_playlist", "{\"playlistId\":\"nope\"}"));
        // Items with a full URL are queued for download, others skipped.
        String playlistId = server.assignPlaylist(id, "{\"playlistId\":\"p1\",\"items\":["
                + "{\"type\":\"image\",\"url\":\"https://cdn.example/media/sample.png\",\"duration\":10},"
                + "{\"type\":\"image\",\"url\":\"/media/sample.png\",\"duration\":10}]}", null, null);
        JsonObject prefetch = send(id, "prefetch_playlist", "{\"playlistId\":\"" + playlistId + "\"}", "ok");
        // Of the two items, only the one with the full https URL is counted as queued.
        assertEquals(1, prefetch.get("queued").getAsInt());
        assertEquals(1, prefetch.get("skipped").getAsInt());

        // The device log, read through logcat (the host's stand-in in stubs/bin), at a level and above; cleared.
        Log.w("CommandsTest", "warning to find");
        Log.d("CommandsTest", "debug to leave out");
        String logs = send(id, "get_logs", "{\"lines\":50,\"level\":\"w\"}", "ok").get("logs").getAsString();
        assertTrue(logs, logs.contains("warning to find"));
        assertFalse(logs, logs.contains("debug to leave out"));
        send(id, "clear_logs", "{}", "ok");
        // After clear_logs, a get_logs with default arguments no longer finds the earlier warning.
        assertFalse(send(id, "get_logs", "{}", "ok").get("logs").getAsString().contains("warning to find"));
    }

    @Test
    public void settingsAndDeviceManagementCommands() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);

        // Without device owner the device-owner commands refuse.
        for (String command : new String[] {"set_kiosk", "set_as_home", "set_password", "set_proxy", "disable_bluetooth", "sync_time"}) {
            // The command is the assertion message, so a failure shows which one did not refuse.
            assertEquals(command, "not_owner", error(id, command, "{\"password\":\"1234\"}"));
        }
        // A valid timezone is given so that not_owner, not missing_timezone, is the refusal being
        // checked.
        assertEquals("not_owner", error(id, "set_timezone", "{\"timezone\":\"Europe/Paris\"}"));
        // set_wifi needs no device owner.
        assertEquals("ok", send(id, "set_wifi", "{\"ssid\":\"Shop\",\"password\":\"secret123\",\"security\":\"WPA\"}", "ok").get("status").getAsString());
        // wifi_scan needs ACCESS_FINE_LOCATION; once it is granted, the scan answers with a count
        // of 0 networks.
        assertEquals("location_permission_required", error(id, "wifi_scan", "{}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(0, send(id, "wifi_scan", "{}", "ok").get("count").getAsInt());
        assertEquals(50, send(id, "set_brightness", "{\"level\":50}", "ok").get("brightness").getAsInt());

        // As device owner they act.
        ShadowDevicePolicyManager dpm = makeDeviceOwner(activity);
        // Even as owner an unknown zone id is refused; a valid one reaches the shadow
        // DevicePolicyManager.
        assertEquals("invalid_timezone", error(id, "set_timezone", "{\"timezone\":\"Mars/Olympus\"}"));
        send(id, "set_timezone", "{\"timezone\":\"Europe/Paris\"}", "ok");
        assertEquals("Europe/Paris", dpm.getTimeZone());
        // A two-digit password is refused as too short; a four-digit one is stored as the exit_pin
        // preference.
        assertEquals("password_too_short", error(id, "set_password", "{\"password\":\"12\"}"));
        send(id, "set_password", "{\"password\":\"1234\"}", "ok");
        assertEquals("1234", activity.prefs.getString("exit_pin", null));
        // Kiosk and home settings are kept as the cms_kiosk_enabled and cms_set_as_home
        // preferences.
        send(id, "set_kiosk", "{\"enabled\":true}", "ok");
        assertTrue(activity.prefs.getBoolean("cms_kiosk_enabled", false));
        send(id, "set_as_home", "{\"enabled\":true}", "ok");
        assertTrue(activity.prefs.getBoolean("cms_set_as_home", false));
        // The proxy answer echoes the port it set.
        assertEquals(3128, send(id, "set_proxy", "{\"host\":\"10.0.0.1\",\"port\":3128}", "ok").get("port").getAsInt());
        assertFalse(send(id, "disable_bluetooth", "{}", "ok").get("bluetoothEnabled").getAsBoolean());
        send(id, "enable_bluetooth", "{}", "ok");
        send(id, "sync_time", "{}", "ok");
        send(id, "reboot", "{}", "ok");

        // factory_reset only goes ahead when confirm equals the device id.
        assertEquals("confirm_mismatch", error(id, "factory_reset", "{\"confirm\":\"nope\"}"));
        send(id, "factory_reset", "{\"confirm\":\"" + id + "\"}", "ok");

        // Draining the queue makes the next started activity the one restart_app starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // Drops the activities earlier commands started.
        }
        send(id, "restart_app", "{}", "ok");
        Intent[] restarted = new Intent[1];
        // The restart is polled for while the looper runs; afterwards the old activity must be
        // finishing.
        assertTrue(AppHost.runUntil(() -> (restarted[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000));
        assertEquals(MainActivity.class.getName(), restarted[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unpairReturnsToThePairingScreen() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);
        // The server forgets the pairing first, and the heartbeats queued so far are drained, so
        // the next one taken is sent after unpair.
        server.unpair(id);
        while (server.awaitMessage(id, "heartbeat", 0) != null) {
            // Drops the heartbeats sent so far.
        }
        send(id, "unpair", "{}", "ok");
        // The heartbeat loop starts over at once (not after its 30 seconds) and shows the code again.
        JsonObject[] heartbeat = new JsonObject[1];
        // The 5 s limit is what shows the loop restarted at once.
        assertTrue(AppHost.runUntil(() -> {
            try {
                heartbeat[0] = server.awaitMessage(id, "heartbeat", 10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return heartbeat[0] != null;
        }, 5000));
        // That heartbeat must carry the device's pairing code, and the pairing view must be shown.
        assertEquals(activity.getOrCreatePairingCode(), heartbeat[0].getAsJsonObject("payload").get("pairing_code").getAsString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pairing_view).getVisibility());
    }

    @Test
    public void packageManagementCommands() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);
        // A second package is installed on the shadow PackageManager so the package commands have
        // a target.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);

        for (String command : new String[] {"uninstall_package", "clear_package_data", "disable_package", "enable_package"}) {
            assertEquals("not_owner", error(id, command, "{\"packageName\":\"com.example.other\"}"));
        }
        // A missing packageName is reported by name.
        assertEquals("missing_packageName", error(id, "uninstall_package", "{}"));
        assertTrue(send(id, "list_installed_packages", "{}", "ok").get("packages").toString().contains("com.example.other"));
        // Without device owner an install needs "Install unknown apps".
        assertTrue(error(id, "install_apk", "{\"apkUrl\":\"https://cdn.example/media/update.apk\",\"sha256\":\"ab\"}")
                .startsWith("install_permission_missing"));

        ShadowDevicePolicyManager dpm = makeDeviceOwner(activity);
        // As owner, disable hides the package and enable unhides it, both checked on
        // DevicePolicyManager.
        send(id, "disable_package", "{\"packageName\":\"com.example.other\"}", "ok");
        assertTrue(dpm.wasPackageEverHidden("com.example.other"));
        send(id, "enable_package", "{\"packageName\":\"com.example.other\"}", "ok");
        assertFalse(activity.getSystemService(DevicePolicyManager.class).isApplicationHidden(new ComponentName(activity, DeviceAdminReceiver.class), "com.example.other"));
        send(id, "uninstall_package", "{\"packageName\":\"com.example.other\"}", "ok");
        // Uninstall goes through the PackageInstaller, whose shadow records a status receiver for
        // the package.
        assertNotNull(shadowOf(activity.getPackageManager().getPackageInstaller()).getLastUninstalledStatusReceiver("com.example.other"));

        // install_apk goes through the update flow: acknowledged, then downloaded, checked and committed.
        String sha = new com.google.gson.JsonParser().parse(new String(Files.readAllBytes(
                server.filesDir().resolve("sample-update.json")))).getAsJsonObject().get("sha256").getAsString();
        // Every occurrence of the first hex digit becomes a or b, whichever differs, so bad cannot
        // equal the real hash; for example a1a2 becomes b1b2.
        String bad = sha.replace(sha.charAt(0), sha.charAt(0) == 'a' ? 'b' : 'a');
        // The first answer only acknowledges the download; the next result reports the checksum
        // failure.
        assertTrue(send(id, "install_apk", "{\"apkUrl\":\"https://cdn.example/media/update.apk\",\"sha256\":\"" + bad + "\"}", "ok")
                .get("downloading").getAsBoolean());
        JsonObject refused = nextResult(id).getAsJsonObject("payload");
        assertTrue(refused.toString(), refused.get("error").getAsString().startsWith("checksum_mismatch"));
        // A refused download must leave no installer session open.
        assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
        // With the right hash the update is committed, leaving exactly one installer session.
        send(id, "install_apk", "{\"apkUrl\":\"https://cdn.example/media/update.apk\",\"sha256\":\"" + sha + "\",\"version\":\"1.1.27\"}", "ok");
        JsonObject installed = nextResult(id).getAsJsonObject("payload");
        assertEquals(installed.toString(), "ok", installed.get("status").getAsString());
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void errorAnswersAndResultIds() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);

        // Error answers keep the request id.
        String requestId = server.sendCommand(id, "make_coffee", "{}", true);
        JsonObject unsupported = nextResult(id);
        assertEquals(requestId, unsupported.get("requestId").getAsString());
        assertEquals("unsupported_command", unsupported.getAsJsonObject("payload").get("error").getAsString());
        assertFalse(unsupported.getAsJsonObject("payload").has("args"));
        // install_apk without sha256 gives missing_params, factory_reset without confirm gives
        // confirm_mismatch, and a blank timezone counts as missing.
        assertEquals("missing_params", error(id, "install_apk", "{\"apkUrl\":\"https://cdn.example/x.apk\"}"));
        assertEquals("confirm_mismatch", error(id, "factory_reset", "{}"));
        assertEquals("missing_timezone", error(id, "set_timezone", "{\"timezone\":\"  \"}"));

        // The answers sent before a reboot or reset is carried out (mask 8) go without the request id.
        server.sendCommand(id, "reboot", "{}", true);
        // The reboot answer reports scheduled, no error and no requestId.
        JsonObject reboot = nextResult(id);
        assertFalse(reboot.has("requestId"));
        assertTrue(reboot.getAsJsonObject("payload").get("scheduled").getAsBoolean());
        assertFalse(reboot.getAsJsonObject("payload").has("error"));
    }
}
