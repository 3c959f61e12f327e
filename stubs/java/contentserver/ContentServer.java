/*
 * Stand-in for the content server, which can't be had here: a small working server that lets the
 * app run end to end. HTTPS on one port (443) answers every host name the app uses: heartbeats
 * with a pairing state machine per device, proof-of-play logs, the playlist, media files, the
 * speed-test file, any other upload, and the app's WebSocket. A plain HTTP port (8089) on
 * 127.0.0.1 is the operator's side: pair, assign a playlist, offer an update, send a command,
 * unpair, list what each device reported. The same operations are methods here for in-process
 * tests. Built on OkHttp's MockWebServer (with its own Dispatcher) and Gson.
 */
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ContentServer {

    public static final int HTTPS_PORT = 443;
    public static final int OPERATOR_PORT = 8089;
    /** Password of the key store and trust store that stubs/make-keys.sh makes. */
    static final String PASSWORD = "changeit";

    private static final Pattern PLAYLIST_PATH = Pattern.compile("/api/devices/([^/]+)/playlist/([^/]+)");
    private static final Pattern SPEEDTEST_PATH = Pattern.compile("/speedtest/(\\d+)mb\\.bin");

    private final Path dir;
    private final Path files;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private final List<JsonObject> unattributed = new ArrayList<>();
    private int nextRequestId = 1;
    private MockWebServer content;
    private MockWebServer operator;

    /** Uses target/stub, where the build puts the key pair. */
    public ContentServer() {
        this(Paths.get("target", "stub"));
    }

    /** dir holds keystore.p12 (stubs/make-keys.sh); the served files go to dir/www. */
    public ContentServer(Path dir) {
        this.dir = dir;
        this.files = dir.resolve("www");
    }

    public void start() throws IOException {
        start(HTTPS_PORT, OPERATOR_PORT);
    }

    /** Writes the sample media, then listens on 127.0.0.1: httpsPort with TLS, operatorPort plain. */
    public void start(int httpsPort, int operatorPort) throws IOException {
        SampleMedia.write(files);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        content = new MockWebServer();
        content.setProtocols(List.of(Protocol.HTTP_1_1));
        content.useHttps(sslContext().getSocketFactory(), false);
        content.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serveContent(request);
            }
        });
        content.start(loopback, httpsPort);
        operator = new MockWebServer();
        operator.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serveOperator(request);
            }
        });
        operator.start(loopback, operatorPort);
    }

    public void stop() {
        for (MockWebServer server : new MockWebServer[] {content, operator}) {
            try {
                if (server != null) server.shutdown();
            } catch (IOException ignored) {
                // Already closed.
            }
        }
    }

    /** The folder served by path: sample files are under media/. */
    public Path filesDir() {
        return files;
    }

    private SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load " + dir.resolve("keystore.p12"), e);
        }
    }

    // ---- The operator's side (also reached through port 8089) ----

    /** Pairs the unpaired device whose last heartbeat showed this code; returns its id, or null if none. */
    public synchronized String pair(String code) {
        for (Device device : devices.values()) {
            if (!device.paired && code.equalsIgnoreCase(device.pairingCode)) {
                device.paired = true;
                return device.id;
            }
        }
        return null;
    }

    /**
     * Assigns (or changes) the device's playlist. Its id is the playlist's "playlistId" (else "id",
     * else made up) and its version the playlist's "version" (else a count of assignments).
     * pollDelayMs and updateInterval, if not null, go into each "playing" reply as given: the app
     * reads them as wall-clock times (epoch ms) of the next change.
     */
    public synchronized String assignPlaylist(String deviceId, String playlistJson, Long pollDelayMs, Long updateInterval) {
        Device device = device(deviceId);
        JsonObject playlist = JsonParser.parseString(playlistJson).getAsJsonObject();
        device.assignments++;
        String playlistId = playlist.has("playlistId") ? playlist.get("playlistId").getAsString()
                : playlist.has("id") ? playlist.get("id").getAsString()
                : "playlist-" + device.id + "-" + device.assignments;
        device.playlist = playlist;
        device.playlistId = playlistId;
        device.playlistVersion = playlist.has("version") ? playlist.get("version") : gson.toJsonTree(device.assignments);
        device.pollDelayMs = pollDelayMs;
        device.updateInterval = updateInterval;
        playlists.put(playlistId, playlist);
        return playlistId;
    }

    /** Sets the update offer sent with every heartbeat reply ("update"); null or blank clears it. */
    public synchronized void offerUpdate(String deviceId, String offerJson) {
        device(deviceId).update = offerJson == null || offerJson.isBlank()
                ? null : JsonParser.parseString(offerJson).getAsJsonObject();
    }

    /**
     * Queues a command for the device, over its WebSocket (sent at once if connected, else on its
     * next register) or in its next heartbeat reply. Returns the command's requestId.
     */
    public synchronized String sendCommand(String deviceId, String command, String argsJson, boolean viaWebSocket) {
        Device device = device(deviceId);
        String requestId = "cmd-" + nextRequestId++;
        JsonObject message = new JsonObject();
        if (viaWebSocket) message.addProperty("event", "command");
        message.addProperty("command", command);
        message.addProperty("requestId", requestId);
        message.add("args", argsJson == null || argsJson.isBlank() ? new JsonObject() : JsonParser.parseString(argsJson));
        if (viaWebSocket) {
            device.wsCommands.add(message);
            flushWebSocketCommands(device);
        } else {
            device.httpCommands.add(message);
        }
        return requestId;
    }

    /** Forgets the device's pairing, playlist and update offer: its next heartbeat reply says "unpaired". */
    public synchronized void unpair(String deviceId) {
        Device device = device(deviceId);
        device.paired = false;
        device.pairingCode = null;
        device.playlist = null;
        device.playlistId = null;
        device.playlistVersion = null;
        device.update = null;
    }

    /** What each device reported, as GET /devices answers it. */
    public synchronized String devicesJson() {
        JsonObject all = new JsonObject();
        for (Device device : devices.values()) {
            JsonObject json = new JsonObject();
            json.addProperty("state", device.state());
            json.addProperty("pairingCode", device.pairingCode);
            json.add("lastHeartbeat", device.lastHeartbeat);
            json.addProperty("lastHeartbeatAt", device.lastHeartbeatAt);
            json.addProperty("webSocketConnected", device.socket != null);
            json.addProperty("playlistId", device.playlistId);
            json.add("playlistVersion", device.playlistVersion);
            json.add("update", device.update);
            json.add("pendingWebSocketCommands", gson.toJsonTree(device.wsCommands));
            json.add("pendingHttpCommands", gson.toJsonTree(device.httpCommands));
            JsonArray results = new JsonArray();
            JsonArray uploads = new JsonArray();
            JsonArray received = new JsonArray();
            for (Received r : device.received) {
                String event = r.json.get("event").isJsonNull() ? "" : r.json.get("event").getAsString();
                if (event.equals("command_result")) results.add(r.json);
                if (event.equals("upload")) uploads.add(r.json);
                received.add(r.json);
            }
            json.add("commandResults", results);
            json.add("uploads", uploads);
            json.add("received", received);
            all.add(device.id, json);
        }
        JsonObject answer = new JsonObject();
        answer.add("devices", all);
        answer.add("unattributedUploads", gson.toJsonTree(unattributed));
        return new GsonBuilder().serializeNulls().disableHtmlEscaping().setPrettyPrinting().create().toJson(answer);
    }

    /**
     * Waits for something the device (any device if deviceId is null) sent with this event and
     * returns it, each at most once, oldest first; null after timeoutMs. Events: the WebSocket
     * messages' own ("register", "now_playing", "command_result", ...), and "heartbeat", "logs",
     * "upload" for HTTP posts. Each carries "event", "deviceId", "at" and the "payload" sent.
     */
    public synchronized JsonObject awaitMessage(String deviceId, String event, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Device device : devices.values()) {
                if (deviceId != null && !deviceId.equals(device.id)) continue;
                for (Received r : device.received) {
                    JsonElement e = r.json.get("event");
                    if (!r.taken && !e.isJsonNull() && e.getAsString().equals(event)) {
                        r.taken = true;
                        return r.json;
                    }
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(left);
        }
    }

    // ---- The content server's side (HTTPS and WebSocket) ----

    private MockResponse serveContent(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(new DeviceSocket());
        }
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if ("POST".equals(method) && path.equals("/api/devices/heartbeat")) {
            try {
                return heartbeat(request.getBody().readUtf8());
            } catch (RuntimeException badJson) {
                return json(400, gson.toJson(Map.of("message", String.valueOf(badJson.getMessage()))));
            }
        }
        if ("GET".equals(method)) {
            Matcher playlist = PLAYLIST_PATH.matcher(path);
            if (playlist.matches()) return playlist(playlist.group(2));
            Matcher speedtest = SPEEDTEST_PATH.matcher(path);
            if (speedtest.matches()) return speedtest(Integer.parseInt(speedtest.group(1)));
            return file(url.pathSegments());
        }
        return upload(path, request.getHeader("Content-Type"), request.getBody().readByteArray());
    }

    private synchronized MockResponse heartbeat(String body) {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonElement androidId = request.get("android_id");
        if (androidId == null || androidId.isJsonNull() || androidId.getAsString().isBlank()) {
            return json(400, "{\"message\":\"android_id is required\"}");
        }
        Device device = device(androidId.getAsString());
        JsonElement code = request.get("pairing_code");
        if (code != null && !code.isJsonNull() && !code.getAsString().isEmpty()) {
            device.pairingCode = code.getAsString();
        }
        device.lastHeartbeat = request;
        device.lastHeartbeatAt = System.currentTimeMillis();
        record(device, "heartbeat", null, request);

        JsonObject status = new JsonObject();
        String state = device.state();
        status.addProperty("state", state);
        if (state.equals("playing")) {
            status.add("playlist", device.playlist);
            status.addProperty("playlistId", device.playlistId);
            status.add("playlistVersion", device.playlistVersion);
            if (device.pollDelayMs != null) status.addProperty("pollDelayMs", device.pollDelayMs);
            if (device.updateInterval != null) status.addProperty("updateInterval", device.updateInterval);
        }
        if (device.paired && device.update != null) status.add("update", device.update);
        if (!device.httpCommands.isEmpty()) {
            status.add("commands", gson.toJsonTree(device.httpCommands));
            device.httpCommands.clear();
        }
        return json(200, gson.toJson(status));
    }

    private synchronized MockResponse playlist(String playlistId) {
        JsonObject playlist = playlists.get(playlistId);
        if (playlist == null) return json(404, "{\"message\":\"no playlist " + playlistId + "\"}");
        JsonObject answer = new JsonObject();
        answer.addProperty("playlistId", playlistId);
        answer.add("playlist", playlist);
        return json(200, gson.toJson(answer));
    }

    private MockResponse speedtest(int megabytes) {
        byte[] bytes = new byte[megabytes * 1024 * 1024];
        new Random(megabytes).nextBytes(bytes);
        return new MockResponse().setHeader("Content-Type", "application/octet-stream")
                .setBody(new Buffer().write(bytes));
    }

    private MockResponse file(List<String> segments) {
        Path file = files;
        for (String segment : segments) {
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) continue;
            file = file.resolve(segment);
        }
        if (!Files.isRegularFile(file)) return json(404, "{\"message\":\"not found\"}");
        try {
            return new MockResponse().setHeader("Content-Type", SampleMedia.contentType(file))
                    .setBody(new Buffer().write(Files.readAllBytes(file)));
        } catch (IOException e) {
            return json(500, gson.toJson(Map.of("message", String.valueOf(e.getMessage()))));
        }
    }

    /**
     * Keeps any other post under the device whose id appears in its path or body ("logs" for the
     * proof-of-play log upload, "upload" for the rest), or as unattributed.
     */
    private synchronized MockResponse upload(String path, String contentType, byte[] body) {
        boolean text = contentType == null || contentType.startsWith("text/") || contentType.contains("json");
        String bodyText = new String(body, java.nio.charset.StandardCharsets.UTF_8);
        JsonElement payload = null;
        if (contentType != null && contentType.contains("json")) {
            try {
                payload = JsonParser.parseString(bodyText);
            } catch (RuntimeException notJson) {
                payload = null;
            }
        }
        Device owner = null;
        for (Device device : devices.values()) {
            if (path.contains(device.id) || (text && bodyText.contains(device.id))) owner = device;
        }
        boolean logs = path.equals("/api/devices/logs");
        JsonObject record = new JsonObject();
        record.addProperty("event", logs ? "logs" : "upload");
        record.addProperty("deviceId", owner == null ? null : owner.id);
        record.addProperty("at", System.currentTimeMillis());
        record.addProperty("path", path);
        record.addProperty("contentType", contentType);
        record.addProperty("size", body.length);
        if (payload != null) record.add("payload", payload);
        else if (text) record.addProperty("text", bodyText);
        if (owner != null) {
            owner.received.add(new Received(record));
            notifyAll();
        } else {
            unattributed.add(record);
        }
        return json(200, logs ? "{\"message\":\"stored\"}" : "{}");
    }

    private static MockResponse json(int code, String body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private Device device(String id) {
        return devices.computeIfAbsent(id, Device::new);
    }

    private void record(Device device, String event, String requestId, JsonElement payload) {
        JsonObject json = new JsonObject();
        json.addProperty("event", event);
        json.addProperty("deviceId", device.id);
        json.addProperty("at", System.currentTimeMillis());
        if (requestId != null) json.addProperty("requestId", requestId);
        json.add("payload", payload);
        device.received.add(new Received(json));
        notifyAll();
    }

    private void flushWebSocketCommands(Device device) {
        while (device.socket != null && !device.wsCommands.isEmpty()) {
            if (!device.socket.send(gson.toJson(device.wsCommands.get(0)))) {
                device.socket = null;
                return;
            }
            device.wsCommands.remove(0);
        }
    }

    /** One app WebSocket connection: its register message names the device it belongs to. */
    private final class DeviceSocket extends WebSocketListener {
        private Device device;
        private final List<JsonObject> early = new ArrayList<>();

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (ContentServer.this) {
                JsonObject message;
                try {
                    message = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException notJson) {
                    message = new JsonObject();
                    message.add("event", null);
                    message.addProperty("text", text);
                }
                JsonElement payload = message.get("payload");
                if (device == null && payload != null && payload.isJsonObject()
                        && payload.getAsJsonObject().has("deviceId")) {
                    device = device(payload.getAsJsonObject().get("deviceId").getAsString());
                    device.socket = webSocket;
                    for (JsonObject m : early) keep(m);
                    early.clear();
                    flushWebSocketCommands(device);
                }
                if (device == null) early.add(message);
                else keep(message);
            }
        }

        private void keep(JsonObject message) {
            JsonElement event = message.get("event");
            JsonElement requestId = message.get("requestId");
            record(device, event == null || event.isJsonNull() ? null : event.getAsString(),
                    requestId == null || requestId.isJsonNull() ? null : requestId.getAsString(),
                    message.has("payload") ? message.get("payload") : message);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            closed(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed(webSocket);
        }

        private void closed(WebSocket webSocket) {
            synchronized (ContentServer.this) {
                if (device != null && device.socket == webSocket) device.socket = null;
            }
        }
    }

    private static final class Received {
        final JsonObject json;
        boolean taken;

        Received(JsonObject json) {
            this.json = json;
        }
    }

    /** What the server knows of one device, keyed by its android_id. */
    private static final class Device {
        final String id;
        boolean paired;
        String pairingCode;
        JsonObject lastHeartbeat;
        Long lastHeartbeatAt;
        JsonObject playlist;
        String playlistId;
        JsonElement playlistVersion;
        Long pollDelayMs;
        Long updateInterval;
        int assignments;
        JsonObject update;
        WebSocket socket;
        final List<JsonObject> wsCommands = new ArrayList<>();
        final List<JsonObject> httpCommands = new ArrayList<>();
        final List<Received> received = new ArrayList<>();

        Device(String id) {
            this.id = id;
        }

        String state() {
            if (!paired) return "unpaired";
            return playlist == null ? "paired_waiting" : "playing";
        }
    }

    // ---- The operator's port ----

    private MockResponse serveOperator(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String body = request.getBody().readUtf8();
        String deviceId = url.queryParameter("device");
        try {
            if ("GET".equals(request.getMethod()) && path.equals("/devices")) {
                return json(200, devicesJson());
            }
            if (!"POST".equals(request.getMethod())) return json(404, "{\"message\":\"unknown call\"}");
            switch (path) {
                case "/pair": {
                    String code = url.queryParameter("code");
                    if (code == null) return json(400, "{\"message\":\"code is required\"}");
                    String paired = pair(code);
                    if (paired == null) return json(404, gson.toJson(Map.of("message", "no unpaired device shows code " + code)));
                    return json(200, gson.toJson(Map.of("deviceId", paired)));
                }
                case "/playlist": {
                    if (deviceId == null) return json(400, "{\"message\":\"device is required\"}");
                    String poll = url.queryParameter("pollDelayMs");
                    String interval = url.queryParameter("updateInterval");
                    String playlistId = assignPlaylist(deviceId, body,
                            poll == null ? null : Long.valueOf(poll), interval == null ? null : Long.valueOf(interval));
                    return json(200, gson.toJson(Map.of("deviceId", deviceId, "playlistId", playlistId)));
                }
                case "/update":
                    if (deviceId == null) return json(400, "{\"message\":\"device is required\"}");
                    offerUpdate(deviceId, body);
                    return json(200, "{}");
                case "/command": {
                    String command = url.queryParameter("command");
                    if (deviceId == null || command == null) {
                        return json(400, "{\"message\":\"device and command are required\"}");
                    }
                    String requestId = sendCommand(deviceId, command, body, !"http".equals(url.queryParameter("via")));
                    return json(200, gson.toJson(Map.of("requestId", requestId)));
                }
                case "/unpair":
                    if (deviceId == null) return json(400, "{\"message\":\"device is required\"}");
                    unpair(deviceId);
                    return json(200, "{}");
                default:
                    return json(404, "{\"message\":\"unknown call\"}");
            }
        } catch (RuntimeException e) {
            return json(400, gson.toJson(Map.of("message", String.valueOf(e.getMessage()))));
        }
    }

    /** Starts the stand-in on ports 443 and 8089 (args: the folder with keystore.p12, default target/stub). */
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(args.length > 0 ? args[0] : "target/stub");
        ContentServer server = new ContentServer(dir);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        String op = "http://127.0.0.1:" + OPERATOR_PORT;
        System.out.println("Content server stand-in: https://api.player-service.example/ (and the app's other"
                + " host names) on 127.0.0.1:" + HTTPS_PORT + ", files from " + server.filesDir().toAbsolutePath());
        System.out.println("Operator calls:");
        System.out.println("  curl " + op + "/devices");
        System.out.println("  curl -X POST '" + op + "/pair?code=CODE'");
        System.out.println("  curl -X POST --data @" + server.filesDir().resolve("sample-playlist.json")
                + " '" + op + "/playlist?device=ID'");
        System.out.println("  curl -X POST --data @" + server.filesDir().resolve("sample-update.json")
                + " '" + op + "/update?device=ID'");
        System.out.println("  curl -X POST --data '{}' '" + op + "/command?device=ID&command=ping&via=ws'   (or via=http)");
        System.out.println("  curl -X POST '" + op + "/unpair?device=ID'");
        Thread.currentThread().join();
    }
}
