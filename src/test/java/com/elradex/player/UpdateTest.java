/*
 * Tests the self-update path: an offer reaches installUpdate, either through the heartbeat reply
 * or called directly with runBlocking, and the resulting UpdateDecision is read back from
 * getLastUpdateDecision. Progress and installer outcomes reach the server as update_status events,
 * which statusesUntil collects; installer answers are injected as INSTALL_RESULT broadcasts. Other
 * tests cover the update marker in the ElraDexPlayerPrefs preferences at launch and the relaunch
 * after a package replacement. One ContentServer, started before the first test and stopped after
 * the last, is shared by all tests.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.os.SystemClock;
import com.elradex.player.player.PackageReplacedReceiver;
import com.google.gson.JsonObject;
import contentserver.ContentServer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.Update;
import unnamed.UpdateDecision;

/** The self-update: the offer in the heartbeat reply, the decision, the checked download, the installer session. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Expected SHA-256 carried by every Update offer this class builds.
     */
    private static final String BAD_SHA = "0000000000000000000000000000000000000000000000000000000000000000";
    /**
     * Static because it is created once in startServer and shared by all tests.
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

    private static UpdateDecision decide(MainActivity activity, Update update) throws InterruptedException {
        // installUpdate is a suspend function, so runBlocking supplies the continuation c and
        // blocks until it returns; only then is the last decision read.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> activity.installUpdate(update, c));
        return activity.getLastUpdateDecision();
    }

    /** The update_status events the device sent, until one with this step arrives (or the time runs out). */
    private static List<JsonObject> statusesUntil(String deviceId, String step, long timeoutMs) throws Exception {
        // Every payload seen is kept, so a matching one ends up last; runUntil's result is
        // ignored, so on timeout the list simply lacks the step and callers read its last element.
        List<JsonObject> seen = new ArrayList<>();
        AppHost.runUntil(() -> {
            try {
                // Each poll waits briefly for one more update_status message and returns false
                // when none came.
                JsonObject m = server.awaitMessage(deviceId, "update_status", 10);
                if (m == null) return false;
                JsonObject payload = m.getAsJsonObject("payload");
                seen.add(payload);
                return payload.has("step") && payload.get("step").getAsString().equals(step);
            } catch (InterruptedException e) {
                // The lambda cannot throw a checked exception, so the interruption is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }, timeoutMs);
        return seen;
    }

    @Test
    public void offeredUpdateIsDownloadedVerifiedAndHandedToTheInstaller() throws Exception {
        MainActivity activity = AppHost.launch();
        // Pairs a device with the shared server through CommandsTest's helper.
        String id = CommandsTest.pairedDevice(server, activity);
        server.offerUpdate(id, new String(Files.readAllBytes(server.filesDir().resolve("sample-update.json"))));
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();

        // The offer arrives with the next heartbeat reply.
        assertTrue(AppHost.runUntil(() -> activity.prefs.getInt("otaAttemptedCode", -1) == 38, 45000));
        // The wait above ends once otaAttemptedCode holds 38, the offered version code, and that
        // offer was judged INSTALL.
        assertEquals(UpdateDecision.INSTALL, activity.getLastUpdateDecision());
        // Collects statuses up to the one with step none; the stage names seen along the way must
        // include downloading, verifying and installing.
        List<JsonObject> stages = statusesUntil(id, "none", 2000);
        List<String> names = new ArrayList<>();
        for (JsonObject s : stages) if (s.has("stage")) names.add(s.get("stage").getAsString());
        assertTrue(names.toString(), names.containsAll(List.of("downloading", "verifying", "installing")));
        // Exactly one installer session must have been created.
        assertEquals(1, installer.getAllSessions().size());

        // The installer's answer comes back through InstallResultReceiver and is reported (Robolectric's
        // session answers without a status, so the system's success answer is sent here).
        activity.sendBroadcast(new Intent("com.elradex.player.INSTALL_RESULT").setPackage(activity.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        List<JsonObject> after = statusesUntil(id, "installed", 5000);
        JsonObject installed = after.get(after.size() - 1);
        assertEquals("installed", installed.get("step").getAsString());
        // The offered version name comes back with installed; offering code 38 again afterwards is
        // declined before any download, so its hash plays no part.
        assertEquals("1.1.27", installed.get("version").getAsString());

        // The same offer is not tried again from this version.
        assertEquals(UpdateDecision.AWAITING_OUTCOME, decide(activity, new Update(38, "1.1.27", "https://cdn.example/media/update.apk", BAD_SHA)));
    }

    @Test
    public void aDownloadNotMatchingItsSha256IsRefusedAndBacksOff() throws Exception {
        MainActivity activity = AppHost.launch();
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();

        // The decision is still INSTALL, because the refusal comes after it, during the checked
        // download.
        assertEquals(UpdateDecision.INSTALL, decide(activity, new Update(38, "1.1.27", "https://cdn.example/media/update.apk", BAD_SHA)));

        // No session and no attempted code are stored, one failure is counted, the backoff
        // deadline on the elapsedRealtime clock lies ahead, and the in-progress flag is cleared
        // again.
        assertTrue(installer.getAllSessions().isEmpty());
        assertEquals(-1, activity.prefs.getInt("otaAttemptedCode", -1));
        assertEquals(1, activity.getInstallFailureCount());
        assertTrue(activity.getInstallBackoffUntilMs() > SystemClock.elapsedRealtime());
        assertFalse(activity.getInstallInProgress().get());
        // Even a newer code, 39, is declined while the backoff runs.
        assertEquals(UpdateDecision.BACKING_OFF, decide(activity, new Update(39, "1.1.28", "https://cdn.example/media/update.apk", BAD_SHA)));
    }

    @Test
    public void decisionTableDeclinesInItsOrder() throws Exception {
        MainActivity activity = AppHost.launch();
        Update offer = new Update(38, "1.1.27", "https://cdn.example/media/update.apk", BAD_SHA);

        // A null offer gives NO_OFFER.
        assertEquals(UpdateDecision.NO_OFFER, decide(activity, null));
        // Not newer wins over everything else.
        activity.getInstallInProgress().set(true);
        // Code 37 is not newer than the running build, and that answer comes even with an install
        // marked in progress; code 38 then gets ALREADY_RUNNING.
        assertEquals(UpdateDecision.NOT_NEWER, decide(activity, new Update(37, "1.1.26", "https://cdn.example/x.apk", BAD_SHA)));
        assertEquals(UpdateDecision.ALREADY_RUNNING, decide(activity, offer));
        activity.getInstallInProgress().set(false);

        // A code handed to the installer from this version waits; one from an older version does not count.
        activity.prefs.edit().putInt("otaAttemptedCode", 38).putInt("otaAttemptedFromVersionCode", 37).commit();
        // Code 38 recorded as attempted from this build gives AWAITING_OUTCOME even though a
        // content update is also running.
        activity.getUpdateInProgress().set(true);
        assertEquals(UpdateDecision.AWAITING_OUTCOME, decide(activity, offer));
        // Recording the attempt as from version 36 makes it not count, so the content update in
        // progress gives CONTENT_BUSY.
        activity.prefs.edit().putInt("otaAttemptedFromVersionCode", 36).commit();
        assertEquals(UpdateDecision.CONTENT_BUSY, decide(activity, offer));
        activity.getUpdateInProgress().set(false);

        // A backoff 60 s ahead on the elapsedRealtime clock gives BACKING_OFF, and declining
        // leaves the install flag unset.
        activity.setInstallBackoffUntilMs(SystemClock.elapsedRealtime() + 60_000L);
        assertEquals(UpdateDecision.BACKING_OFF, decide(activity, offer));
        assertFalse(activity.getInstallInProgress().get());
    }

    @Test
    public void updateMarkerIsReportedOnceWhenTheMarkedBuildRuns() throws Exception {
        // Uses the same preferences file the app reads, so the marker is in place before launch.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE);
        // A marker for code 37 set now is treated by the launched build as its own update: it
        // clears the marker and reports installed.
        prefs.edit().putLong("updateMarkerCode", 37L).putLong("updateMarkerAt", System.currentTimeMillis()).commit();
        AppHost.launch();
        assertEquals(-1L, prefs.getLong("updateMarkerCode", -1L));
        // A plain text search of the server's JSON, so it relies on the space after the colon in
        // that output.
        assertTrue(AppHost.runUntil(() -> server.devicesJson().contains("\"step\": \"installed\""), 10000));
    }

    @Test
    public void updateMarkerForANewerBuildIsKeptForADayThenDropped() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE);
        // A marker for code 38, one hour old (3,600,000 ms), names a newer build than the one
        // running, so the launch keeps it.
        prefs.edit().putLong("updateMarkerCode", 38L).putLong("updateMarkerAt", System.currentTimeMillis() - 3_600_000L).commit();
        AppHost.launch();
        assertEquals(38L, prefs.getLong("updateMarkerCode", -1L));

        // Backdated by 86,400,000 ms, a full day, the marker is dropped by the second launch.
        prefs.edit().putLong("updateMarkerAt", System.currentTimeMillis() - 86_400_000L).commit();
        AppHost.launch();
        assertEquals(-1L, prefs.getLong("updateMarkerCode", -1L));
    }

    @Test
    public void installerAnswersAreReportedAndAConfirmationShowsOnlyWhenAllowed() throws Exception {
        MainActivity activity = AppHost.launch();
        Context context = RuntimeEnvironment.getApplication();
        // Template for installer answers; each send copies it and adds its own status extras.
        Intent result = new Intent("com.elradex.player.INSTALL_RESULT").setPackage(context.getPackageName());

        // A conflict failure must be reported as install_failed, with the installer's message
        // passed through.
        context.sendBroadcast(new Intent(result).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "signatures differ"));
        List<JsonObject> seen = statusesUntil(activity.deviceId, "install_failed", 10000);
        JsonObject failed = seen.get(seen.size() - 1);
        assertEquals("signatures differ", failed.get("message").getAsString());

        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Intent pending = new Intent(result).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm);
        // Empties the queue of started activities so the null check below sees only what this
        // broadcast starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // Drops what the launch started.
        }
        context.sendBroadcast(pending);
        seen = statusesUntil(activity.deviceId, "needs_user_action", 10000);
        assertEquals("needs_user_action", seen.get(seen.size() - 1).get("step").getAsString());
        // Without the allowUserPrompt extra the answer is reported but the confirmation activity
        // is not started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The same answer with allowUserPrompt true starts the confirmation intent carried in
        // EXTRA_INTENT.
        context.sendBroadcast(new Intent(pending).putExtra("allowUserPrompt", true));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(confirm.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void packageReplacedRelaunchesThePlayer() {
        Context context = RuntimeEnvironment.getApplication();
        PackageReplacedReceiver receiver = new PackageReplacedReceiver();
        // The general PACKAGE_REPLACED action, delivered straight to the receiver, starts nothing.
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // MY_PACKAGE_REPLACED, addressed to this package and delivered by idling the main looper,
        // starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK.
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
