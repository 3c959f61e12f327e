/*
 * Stand-in for the content server, which can't be had here: writes the sample files it serves
 * (an image, a small web app page, an APK-like archive) and a sample playlist and update offer
 * naming them and the sample video the build makes (stubs/make-video.sh, media/sample.mp4), so a
 * person or a test has content to assign.
 */
package contentserver;

import com.google.gson.GsonBuilder;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

final class SampleMedia {

    private SampleMedia() {
    }

    static void write(Path files) throws IOException {
        Path media = files.resolve("media");
        Files.createDirectories(media.resolve("webapp"));
        Files.write(media.resolve("sample.png"), png());
        Files.writeString(media.resolve("webapp/index.html"), WEBAPP);
        byte[] apk = apk();
        Files.write(media.resolve("update.apk"), apk);

        Map<String, Object> image = item("image", "/media/sample.png", 10, "Sample image");
        image.put("width", 640);
        image.put("height", 360);
        Map<String, Object> playlist = new LinkedHashMap<>();
        playlist.put("playlistId", "sample");
        playlist.put("version", 1);
        playlist.put("items", List.of(image, item("video", "/media/sample.mp4", 2, "Sample video"),
                item("app", "/media/webapp/index.html", 15, "Sample web app")));
        Map<String, Object> update = new LinkedHashMap<>();
        update.put("versionCode", 38);
        update.put("versionName", "1.1.27");
        update.put("apkUrl", "https://cdn.example/media/update.apk");
        update.put("sha256", sha256(apk));
        GsonBuilder gson = new GsonBuilder().setPrettyPrinting();
        Files.writeString(files.resolve("sample-playlist.json"), gson.create().toJson(playlist));
        Files.writeString(files.resolve("sample-update.json"), gson.create().toJson(update));
    }

    static String contentType(Path file) {
        String name = file.getFileName().toString().toLowerCase();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            case "webm": return "video/webm";
            case "html": case "htm": return "text/html; charset=utf-8";
            case "js": return "application/javascript";
            case "css": return "text/css";
            case "json": return "application/json";
            case "apk": return "application/vnd.android.package-archive";
            default: return "application/octet-stream";
        }
    }

    private static Map<String, Object> item(String type, String url, int duration, String displayName) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("url", url);
        item.put("duration", duration);
        item.put("displayName", displayName);
        return item;
    }

    /** A 640x360 picture: a blue-to-orange gradient with a white band. */
    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x1E3A8A), 640, 360, new Color(0xF97316)));
        g.fillRect(0, 0, 640, 360);
        g.setColor(Color.WHITE);
        g.fillRect(0, 160, 640, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An archive shaped like an APK (a zip with a manifest entry); not installable. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry manifest = new ZipEntry("AndroidManifest.xml");
            // A fixed time keeps the archive, and so its sha256, the same on every start.
            manifest.setTime(315532800000L);
            zip.putNextEntry(manifest);
            zip.write("<manifest package=\"com.elradex.player\" android:versionCode=\"38\"/>\n"
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static String sha256(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String WEBAPP = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"utf-8\"><title>Sample web app</title>\n"
            + "<style>body{margin:0;background:#111;color:#fff;font:48px sans-serif;display:flex;"
            + "align-items:center;justify-content:center;height:100vh}</style></head>\n"
            + "<body><div id=\"clock\"></div>\n"
            + "<script>function tick(){document.getElementById('clock').textContent=new Date().toLocaleTimeString();}"
            + "tick();setInterval(tick,1000);</script>\n"
            + "</body></html>\n";
}
