/*
 * Checks how the heartbeat reacts to failures, to losing its pairing and to having no network,
 * using an HTTPS server on the loopback address. Each test queues the replies it wants in order,
 * and every heartbeat the server receives is passed to the test thread through a queue. The
 * heartbeat's delays run on the main looper's clock, so tests move that clock in fixed steps and
 * then wait a short real time to see whether a request arrives. The preferences file is seeded
 * before the activity starts and read back afterwards, so what the app persisted is checked as
 * well as what it sent.
 */
package com.elradex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.content.SharedPreferences;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import contentserver.StartPlayer;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The heartbeat's rules on failures and on losing the pairing, against a server on the content
 * server's address whose heartbeat replies each test scripts. The heartbeat's waits run on the main
 * looper's clock, which only these tests move.
 */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatRulesTest {
    /**
     * Default heartbeat reply once the scripted replies run out; tests also queue it on purpose.
     */
    private static final String UNPAIRED = "{\"state\":\"unpaired\"}";

    /**
     * Scripted replies taken in order, one per heartbeat. The dispatcher polls this on the
     * server's thread, which is why it is a thread-safe queue.
     */
    private final BlockingQueue<MockResponse> replies = new LinkedBlockingQueue<>();
    /**
     * Each heartbeat the server received, in arrival order, for the test thread to take.
     */
    private final BlockingQueue<RecordedRequest> heartbeats = new LinkedBlockingQueue<>();
    private MockWebServer server;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // The server side needs only a key manager, so the trust managers and random source passed
        // below are null and the defaults apply.
        SSLContext tls = SSLContext.getInstance("TLS");
        try (InputStream in = Files.newInputStream(Paths.get("target", "stub", "keystore.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "changeit".toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "changeit".toCharArray());
            tls.init(factory.getKeyManagers(), null, null);
        }
        server = new MockWebServer();
        // Limits the server to HTTP/1.1.
        server.setProtocols(List.of(Protocol.HTTP_1_1));
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests to any other path get a 404 and are not queued, so only heartbeats are
                // counted.
                if (!"/api/devices/heartbeat".equals(request.getPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                heartbeats.add(request);
                MockResponse reply = replies.poll();
                // An empty script falls back to the unpaired reply, so extra heartbeats still get
                // a well-formed answer.
                return reply != null ? reply : json(200, UNPAIRED);
            }
        });
        // Listens on 443, the default HTTPS port, so a URL without a port reaches this server.
        server.start(InetAddress.getByName("127.0.0.1"), 443);
        // The same preferences file the app uses, so tests can seed it before start and read it
        // afterwards.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void failuresCountUpToALongerWaitAndASuccessResetsThem() throws Exception {
        // Three failures are already stored before start, so the first failure here takes the
        // count to 4.
        prefs.edit().putInt("heartbeatFailures", 3).commit();
        replies.add(json(500, "{}"));
        replies.add(json(503, "{}"));
        replies.add(json(200, UNPAIRED));
        ActivityController<MainActivity> controller = AppHost.startOnline();
        MainActivity activity = controller.get();

        assertNotNull(nextHeartbeat());
        // Worked trace: 500 takes the count from 3 to 4 and the next wait is 30 s; 503 takes it to
        // 5 and the wait grows to 60 s; the 200 then resets it to 0 and the wait returns to 30 s.
        assertEquals(4, activity.getHeartbeatFailures());
        assertNextHeartbeatAfter(30);
        assertEquals(5, activity.getHeartbeatFailures());
        assertNextHeartbeatAfter(60);
        assertEquals(0, activity.getHeartbeatFailures());
        // A default of -1 makes sure a missing key fails this check instead of passing as 0.
        assertEquals(0, prefs.getInt("heartbeatFailures", -1));
        assertNextHeartbeatAfter(30);
        controller.pause().stop().destroy();
    }

    @Test
    public void aPairedDeviceToldUnpairedOr404Or410StartsPairingAgain() throws Exception {
        // One round for each reply that should end the pairing, each with a fresh activity and
        // freshly seeded preferences.
        for (MockResponse reply : new MockResponse[] {json(200, UNPAIRED), json(404, "{}"), json(410, "{}")}) {
            // Removing the pending code makes the device send an empty pairing code, as a paired
            // device does.
            prefs.edit().putBoolean("isPaired", true).remove("pendingPairingCode").commit();
            replies.add(reply);
            ActivityController<MainActivity> controller = AppHost.startOnline();
            MainActivity activity = controller.get();

            String sent = nextHeartbeat().getBody().readUtf8();
            assertTrue(sent, sent.contains("\"pairing_code\":\"\""));
            // The second heartbeat comes without the clock moving, because nextHeartbeat keeps the
            // looper's clock still.
            RecordedRequest again = nextHeartbeat();
            assertNotNull(reply.getStatus(), again);
            String code = PairingTest.text(activity, R.id.main_status_text);
            assertTrue(reply.getStatus() + ": " + code, code.matches("[A-Z0-9]{6}"));
            assertTrue(again.getBody().readUtf8().contains("\"pairing_code\":\"" + code + "\""));
            assertFalse(prefs.getBoolean("isPaired", true));
            assertEquals(code, prefs.getString("pendingPairingCode", null));
            // Both scripted replies are used up by now; a third heartbeat within this real-time
            // window would mean the new heartbeat loop did not wait first.
            assertNull("the restarted heartbeat waits again", poll(500));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void heartbeatsWaitWhileOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = AppHost.start();
        // Started without going online: 30 s of looper time passes with no request.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(30));
        assertNull("no heartbeat while offline", poll(500));

        StartPlayer.goOnline(context);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The shadow does not tell registered callbacks about the new network, so each one is
        // called by hand.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // The first heartbeat after the network returns still waits the full 30 s.
        assertNextHeartbeatAfter(30);
        controller.pause().stop().destroy();
        assertTrue("the activity's network callbacks go with it", shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    /**
     * JSON reply with the given status; the Content-Type header is always set, even on error
     * codes.
     */
    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body);
    }

    /**
     * The next heartbeat that reaches the server within 5 s of real time, with the main looper run
     * meanwhile but its clock kept still; its reply is handled before this returns. Null if none.
     */
    private RecordedRequest nextHeartbeat() throws InterruptedException {
        // A real-time deadline is needed because requests arrive on the server's thread, not on
        // the looper.
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever is already due on the main looper without moving its clock, which lets
            // a posted request go out.
            ShadowLooper.shadowMainLooper().idle();
            RecordedRequest request = heartbeats.poll(20, TimeUnit.MILLISECONDS);
            if (request != null) {
                // Gives the app time to handle the reply before the caller checks its state.
                settle();
                return request;
            }
        }
        return null;
    }

    /** The next heartbeat comes once the main looper's clock has moved on by the given seconds, not before. */
    private void assertNextHeartbeatAfter(int seconds) throws InterruptedException {
        // One second short of the wait, no heartbeat may come, and the 500 ms real-time poll
        // checks that.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(seconds - 1));
        assertNull("heartbeat before " + seconds + " s", poll(500));
        // The final second has to bring the request.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertNotNull("heartbeat after " + seconds + " s", nextHeartbeat());
    }

    /**
     * Same loop as nextHeartbeat without settling; returns null after roughly ms of real time, for
     * example 25 rounds of 20 ms for 500.
     */
    private RecordedRequest poll(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        RecordedRequest request = null;
        while (request == null && System.currentTimeMillis() < end) {
            ShadowLooper.shadowMainLooper().idle();
            request = heartbeats.poll(20, TimeUnit.MILLISECONDS);
        }
        return request;
    }

    /** Runs the main looper for a moment of real time, so that a reply that came is handled. */
    private static void settle() throws InterruptedException {
        // 25 rounds of 20 ms, about half a second of real time, with the looper idled before each
        // pause.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(20);
        }
    }
}
