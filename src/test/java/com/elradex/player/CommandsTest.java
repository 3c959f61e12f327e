package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import contentserver.ContentServer;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

/** Remote commands sent by the content server over the app's WebSocket, and their command_result answers. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommandsTest {
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Launches the app, pairs it and waits for its WebSocket to register; returns the device id. */
    static String pairedDevice(ContentServer server, MainActivity activity) throws Exception {
        String deviceId = activity.deviceId;
        assertTrue(AppHost.runUntil(() -> server.devicesJson().contains(activity.getOrCreatePairingCode()), 20000));
        assertEquals(deviceId, server.pair(activity.getOrCreatePairingCode()));
        assertTrue(AppHost.runUntil(() -> server.devicesJson().contains("\"webSocketConnected\": true"), 20000));
        return deviceId;
    }

    /** Sends a command over the WebSocket and returns the command_result the server recorded. */
    static JsonObject command(ContentServer server, String deviceId, String command, String args) throws Exception {
        server.sendCommand(deviceId, command, args, true);
        JsonObject[] result = new JsonObject[1];
        AppHost.runUntil(() -> {
            try {
                result[0] = server.awaitMessage(deviceId, "command_result", 10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return result[0] != null;
        }, 15000);
        assertNotNull("no command_result for " + command, result[0]);
        System.out.println("RESULT " + command + ": " + result[0]);
        return result[0];
    }

    @Test
    public void explore() throws Exception {
        MainActivity activity = AppHost.launch();
        String id = pairedDevice(server, activity);
        String[][] cmds = {
            {"request_now_playing", "{}"}, {"reload_playlist", "{}"}, {"force_update", "{}"},
            {"disable_screenshots", "{}"}, {"screenshot", "{}"}, {"enable_screenshots", "{}"},
            {"get_logs", "{\"lines\":20}"}, {"clear_logs", "{}"},
            {"run_speedtest", "{\"url\":\"https://cdn.example/speedtest/1mb.bin\"}"},
            {"purge_old_media", "{\"olderThanDays\":1}"}, {"clear_cache", "{}"}, {"prefetch_playlist", "{}"},
            {"prefetch_playlist", "{\"playlistId\":\"nope\"}"},
            {"set_wifi", "{\"ssid\":\"Shop\",\"password\":\"secret123\",\"security\":\"WPA\"}"}, {"wifi_scan", "{}"},
            {"set_proxy", "{\"host\":\"10.0.0.1\",\"port\":3128}"}, {"set_proxy", "{}"},
            {"disable_wifi", "{}"}, {"enable_wifi", "{}"}, {"disable_bluetooth", "{}"}, {"enable_bluetooth", "{}"},
            {"set_timezone", "{\"timezone\":\"Europe/Paris\"}"}, {"sync_time", "{}"}, {"set_brightness", "{\"level\":50}"},
            {"set_as_home", "{}"}, {"set_password", "{\"password\":\"1234\"}"},
            {"uninstall_package", "{\"packageName\":\"com.x\"}"}, {"clear_package_data", "{\"packageName\":\"com.x\"}"},
            {"disable_package", "{\"packageName\":\"com.x\"}"}, {"enable_package", "{\"packageName\":\"com.x\"}"},
            {"list_installed_packages", "{}"}, {"uninstall_package", "{}"},
        };
        for (String[] c : cmds) command(server, id, c[0], c[1]);
        org.robolectric.Shadows.shadowOf(activity.getSystemService(android.app.admin.DevicePolicyManager.class))
                .setDeviceOwner(new android.content.ComponentName(activity, com.elradex.player.admin.DeviceAdminReceiver.class));
        System.out.println("---- OWNER");
        for (String[] c : cmds) if (c[0].contains("package") || c[0].startsWith("set_") || c[0].contains("able")) { if (!c[0].equals("clear_package_data")) command(server, id, c[0], c[1]); }
        command(server, id, "set_kiosk", "{\"enabled\":true}");
        command(server, id, "install_apk", "{\"apkUrl\":\"https://cdn.example/media/update.apk\",\"sha256\":\"00\",\"version\":\"2.0\"}");
        AppHost.run(3000);
        System.out.println("DEVICES " + server.devicesJson());
        command(server, id, "reboot", "{}");
        command(server, id, "factory_reset", "{\"confirm\":\"" + id + "\"}");
        command(server, id, "restart_app", "{}");
        command(server, id, "unpair", "{}");
        AppHost.run(3000);
    }
}
