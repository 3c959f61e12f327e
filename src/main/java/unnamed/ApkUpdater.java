/*
 * Fetches an APK over HTTP while hashing it, reads its package metadata and hands it to the
 * platform PackageInstaller as a session commit. download follows redirects itself and streams the
 * body to a file, returning the lower-case SHA-256 hex or a failure reason. install(File...)
 * copies that file into a session and commits it with a broadcast PendingIntent for the result.
 * The suspend entry points pass the whole flow to ApkUpdateTask. Static fields keep the committed
 * version and the latest non-null listener readable beyond any one instance.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.elradex.player.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ApkUpdater {

    /**
     * Set to the reporter's target version after the session has been written and just before
     * commit; volatile so other threads see the update.
     */
    public static volatile String pendingVersion;
    /**
     * Latest non-null listener given to any constructor; an instance built with null leaves the
     * previous value in place.
     */
    public static volatile UpdateListener lastListener;

    public final MainActivity activity;
    public final UpdateListener listener;
    /**
     * Process-wide flag shared by every instance, starting false.
     */
    public static final AtomicBoolean updateInProgress = new AtomicBoolean(false);

    public ApkUpdater(MainActivity activity, UpdateListener listener) {
        this.activity = activity;
        this.listener = listener;
        if (listener != null) lastListener = listener;
    }

    /**
     * Downloads the APK at apkUrl, checks it against sha256 and installs it, on the IO dispatcher
     * (see {@link ApkUpdateTask}). A suspend function for Kotlin callers.
     */
    public final Object install(String apkUrl, String versionName, String sha256, boolean userPromptAllowed, Continuation<? super InstallResult> continuation) {
        return new ApkUpdateTask(sha256, this, versionName, apkUrl, userPromptAllowed).installOnIo(continuation);
    }

    /**
     * The same download, check and install for an install the CMS asked for, as the outcome its
     * command result reports. A suspend function for Kotlin callers.
     */
    public final Object downloadAndInstall(String sha256, String versionName, String apkUrl, boolean userPromptAllowed, Continuation<? super ApkInstallOutcome> continuation) {
        return new ApkUpdateTask(sha256, this, versionName, apkUrl, userPromptAllowed).outcome(continuation);
    }

    /**
     * Writes apkFile into a new full-install session and commits it. InstallSuccess means only
     * that the commit was handed to the platform; the install outcome comes later through the
     * INSTALL_RESULT broadcast. Any exception from session creation through commit is logged,
     * reported as install_failed and returned as InstallFailure rather than thrown.
     */
    public final InstallResult install(File apkFile, boolean userPromptAllowed, ProgressReporter reporter, ApkInfo incomingInfo) {
        PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
        reporter.reportStage("installing", MapsKt.emptyMap());
        try {
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setInstallReason(PackageManager.INSTALL_REASON_UNKNOWN);
            // Only Android 12 (S) and later have this setting, which asks that the install go
            // ahead without user confirmation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                params.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
            }

            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            try {
                // The size is declared up front from the file length, so the session expects
                // exactly that many bytes.
                OutputStream out = session.openWrite("elradex.apk", 0, apkFile.length());
                try {
                    FileInputStream input = new FileInputStream(apkFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = input.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } catch (Throwable error) {
                        CloseableKt.closeFinally(input, error);
                        throw error;
                    }
                    input.close();
                    out.flush();
                    // fsync needs the session stream still open, which is why it runs before
                    // out.close() and before the commit.
                    session.fsync(out);
                } catch (Throwable error) {
                    CloseableKt.closeFinally(out, error);
                    throw error;
                }
                out.close();

                // The marker is stored only when the APK is this app's own package, recording the
                // incoming version code and the current time in milliseconds; commit() writes it
                // synchronously, before the session is committed below.
                if (incomingInfo != null && Intrinsics.areEqual(incomingInfo.packageName, activity.getPackageName())) {
                    SharedPreferences prefs = activity.getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE);
                    prefs.edit().putLong("updateMarkerCode", incomingInfo.versionCode).putLong("updateMarkerAt", System.currentTimeMillis()).commit();
                }

                pendingVersion = reporter.targetVersion;

                Intent callbackIntent = new Intent("com.elradex.player.INSTALL_RESULT").setPackage(activity.getPackageName()).putExtra("allowUserPrompt", userPromptAllowed);
                // sessionId doubles as the request code, so each session gets its own
                // PendingIntent instead of overwriting another's extras under FLAG_UPDATE_CURRENT;
                // on S and later the intent is marked mutable so the installer can add its status
                // extras.
                PendingIntent callback = PendingIntent.getBroadcast(activity, sessionId, callbackIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

                session.commit(callback.getIntentSender());
            } catch (Throwable error) {
                // On any failure after the session opens, the session is abandoned to discard the
                // partial write, then closed, and the error is rethrown to the outer catch.
                session.abandon();
                CloseableKt.closeFinally(session, error);
                throw error;
            }

            session.close();
            Log.i("PFP-Updater", "Install session " + sessionId + " committed (userPromptAllowed=" + userPromptAllowed + ")");
            return InstallSuccess.INSTANCE;
        } catch (Exception error) {
            Log.e("PFP-Updater", "Install failed", error);
            reporter.reportFailure("install_failed", error.getMessage());
            return new InstallFailure("install_failed", error.getMessage());
        }
    }

    /**
     * Parses the archive's manifest without installing it; returns null both when the platform
     * can't parse the file and when it throws, so callers must treat null as unknown.
     */
    public final ApkInfo readPackageInfo(File apkFile) {
        try {
            PackageInfo pkgInfo = activity.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            if (pkgInfo == null) return null;
            return new ApkInfo(pkgInfo.getLongVersionCode(), pkgInfo.packageName, pkgInfo.versionName);
        } catch (Exception error) {
            Log.w("PFP-Updater", "Could not read archive info: " + error.getMessage());
            return null;
        }
    }

    /**
     * Fetches url into destFile, hashing each chunk as it is written, and never throws: every
     * failure comes back as DownloadFailed with a message. Redirects are followed by hand so
     * relative Location headers can be resolved and the number of hops bounded.
     */
    public static DownloadResult download(String url, File destFile, ProgressListener progressListener) {
        String currentUrl = url;
        int maxRedirects = 5;
        int redirectCount = 0;
        HttpURLConnection connection = null;
        try {
            while (true) {
                connection = (HttpURLConnection) new URL(currentUrl).openConnection();
                // Automatic redirects are off so every hop passes through the counting logic
                // below.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("User-Agent", "ElraDexPlayer/1.0");
                connection.setRequestProperty("Accept", "*/*");
                int responseCode = connection.getResponseCode();
                if (300 <= responseCode && responseCode < 400) {
                    String redirectLocation = connection.getHeaderField("Location");
                    connection.disconnect();
                    // redirectCount is checked before it is incremented, so five redirects are
                    // followed and a sixth 3xx response fails; a missing or empty Location fails
                    // at once.
                    if (redirectLocation == null || redirectLocation.length() == 0 || redirectCount >= maxRedirects) {
                        return new DownloadFailed("Too many redirects or missing Location header");
                    }
                    // A Location beginning with http, which also matches https, is taken as
                    // absolute; anything else, such as /files/app.apk, is resolved against the
                    // current URL.
                    if (StringsKt.startsWith(redirectLocation, "http", false)) {
                        currentUrl = redirectLocation;
                    } else {
                        currentUrl = new URL(new URL(currentUrl), redirectLocation).toString();
                    }
                    redirectCount++;
                } else if (200 <= responseCode && responseCode < 300) {
                    // This is -1 when the server sends no Content-Length, which turns off both
                    // percent progress and the truncation check.
                    long totalBytes = connection.getContentLengthLong();
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    InputStream inputStream = connection.getInputStream();
                    long downloaded = 0;
                    try {
                        BufferedInputStream buf = new BufferedInputStream(inputStream);
                        try {
                            FileOutputStream out = new FileOutputStream(destFile);
                            try {
                                byte[] chunk = new byte[8192];
                                while (true) {
                                    int bytesRead = buf.read(chunk);
                                    if (bytesRead == -1) {
                                        break;
                                    }
                                    out.write(chunk, 0, bytesRead);
                                    digest.update(chunk, 0, bytesRead);
                                    downloaded += bytesRead;
                                    // Percent so far, computed in long to avoid overflow: 4096 of
                                    // 8192 bytes gives 50. Null is passed while the total is
                                    // unknown.
                                    progressListener.onProgress(totalBytes > 0 ? Integer.valueOf((int) ((downloaded * 100) / totalBytes)) : null);
                                }
                                out.flush();
                            } catch (Throwable t) {
                                CloseableKt.closeFinally(out, t);
                                throw t;
                            }
                            out.close();
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(buf, t);
                            throw t;
                        }
                        buf.close();
                    } catch (Throwable t) {
                        CloseableKt.closeFinally(inputStream, t);
                        throw t;
                    }
                    CloseableKt.closeFinally(inputStream, null);
                    // A body whose size differs from the advertised length fails, tagged
                    // truncated; with no advertised length, any non-empty body is accepted.
                    if (totalBytes > 0 && downloaded != totalBytes) {
                        return new DownloadFailed("Truncated download: got " + downloaded + " of " + totalBytes + " bytes", "truncated");
                    }
                    if (downloaded == 0) {
                        return new DownloadFailed("Empty download body");
                    }
                    // Lower-case hex of the SHA-256 digest
                    byte[] hash = digest.digest();
                    StringBuilder hex = new StringBuilder();
                    for (byte b : hash) {
                        // Each byte becomes two lower-case hex digits, so the 32 digest bytes give
                        // a 64-character string; a negative byte prints as its unsigned value,
                        // e.g. -1 as ff.
                        hex.append(String.format("%02x", b));
                    }
                    String sha256 = hex.toString();
                    Log.i("PFP-Updater", "Streamed " + downloaded + " bytes to " + destFile.getName());
                    return new DownloadSucceeded(sha256);
                } else {
                    // For any status outside 2xx and 3xx, the error body is read, or just the
                    // status code when there is no body, and only its first 200 characters go into
                    // the message.
                    InputStream errorStream = connection.getErrorStream();
                    String errBody;
                    if (errorStream == null) {
                        errBody = "HTTP " + responseCode;
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, Charsets.UTF_8), 8192);
                        try {
                            errBody = TextStreamsKt.readText(reader);
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(reader, t);
                            throw t;
                        }
                        reader.close();
                    }
                    connection.disconnect();
                    return new DownloadFailed("HTTP error: " + responseCode + " " + StringsKt.take(errBody, 200));
                }
            }
        } catch (Exception e) {
            // An exception without a message falls back to its class name, e.g.
            // SocketTimeoutException, so the failure text is never null.
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            return new DownloadFailed(message);
        } finally {
            // Disconnects the last connection opened on every return path, and swallows any
            // exception from disconnect so it can't replace the result.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
