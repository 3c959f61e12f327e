/*
 * Runs a first start through pairing against a local content server. The first start shows a
 * six-character code, registers the device and sends heartbeats carrying that code. A second start
 * shows the same code. After the server pairs the code, the screen, once the clock moves on,
 * switches to the paired and waiting-for-content text, and the preferences switch from holding a
 * pending code to being paired.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;
import com.google.gson.JsonObject;
import contentserver.ContentServer;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Pairing as a new device goes through it, against the content server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, stopped again afterwards.
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstStartShowsACodeThatSurvivesARestartThenPairingShowsTheWaitingScreen() throws Exception {
        ActivityController<MainActivity> first = AppHost.startOnline();
        MainActivity activity = first.get();
        // The code is read from the status text and must be six uppercase letters or digits.
        String code = text(activity, R.id.main_status_text);
        assertTrue(code, code.matches("[A-Z0-9]{6}"));
        assertEquals(activity.getString(R.string.pairing_instructions), text(activity, R.id.instructions_text));

        // A null device id waits for a register message from any device; the payload must name
        // this activity's device.
        JsonObject register = server.awaitMessage(null, "register", 10_000).getAsJsonObject("payload");
        assertEquals(activity.deviceId, register.get("deviceId").getAsString());
        assertFalse(register.getAsJsonObject("deviceInfo").get("model").getAsString().isBlank());
        // The heartbeat must carry the code on screen plus a player-info object.
        JsonObject heartbeat = server.awaitMessage(activity.deviceId, "heartbeat", 10_000).getAsJsonObject("payload");
        assertEquals(code, heartbeat.get("pairing_code").getAsString());
        assertTrue(heartbeat.get("player_info").isJsonObject());

        first.pause().stop().destroy();
        ActivityController<MainActivity> second = AppHost.startOnline();
        activity = second.get();
        // The restarted activity shows the same code, so it must have been stored between starts.
        assertEquals(code, text(activity, R.id.main_status_text));
        assertNotNull(server.awaitMessage(activity.deviceId, "heartbeat", 10_000));
        AppHost.run(300);

        // Pairing by code must resolve to this activity's device id.
        assertEquals(activity.deviceId, server.pair(code));
        // Moves the clock 30 s so the next heartbeat goes out and picks up the new pairing.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(30));
        // A copy of the activity that the lambda below can capture.
        MainActivity shown = activity;
        String paired = activity.getString(R.string.paired_screen_paired);
        assertTrue(AppHost.runUntil(() -> paired.equals(text(shown, R.id.main_status_text)), 10_000));
        assertEquals(activity.getString(R.string.paired_screen_waiting_for_content), text(activity, R.id.instructions_text));
        assertTrue(activity.prefs.getBoolean("isPaired", false));
        // Once paired, the pending code is removed, not just left empty.
        assertFalse(activity.prefs.contains("pendingPairingCode"));
        second.pause().stop().destroy();
    }

    /** AppHost.launch, keeping the controller so that the activity can be closed again. */
    static String text(MainActivity activity, int id) {
        // Casts the view to TextView, so an id that names another kind of view throws a
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
