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
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ApkUpdater {

    public static volatile String pendingVersion;
    public static volatile UpdaterConfig defaultConfig;

    public final MainActivity activity;
    public final UpdaterConfig settings;
    public static final AtomicBoolean updateInProgress = new AtomicBoolean(false);

    public ApkUpdater(MainActivity activity, UpdaterConfig initialSettings) {
        this.activity = activity;
        this.settings = initialSettings;
        if (initialSettings != null) defaultConfig = initialSettings;
    }

    public final InstallResult install(File apkFile, boolean userPromptAllowed, ProgressReporter reporter, ApkInfo incomingInfo) {
        PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
        reporter.reportStage("installing", UpdateCheckerKt.EMPTY);
        try {
            PackageInstaller.SessionParams params =
                    new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
            params.setInstallReason(PackageManager.INSTALL_REASON_UNKNOWN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                SdkCompat2.configureApi31(params);
            }

            int sessionId = packageInstaller.createSession(params);
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            try {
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
                        StreamCloser.closeFinally(input, error);
                        throw error;
                    }
                    input.close();
                    out.flush();
                    session.fsync(out);
                } catch (Throwable error) {
                    StreamCloser.closeFinally(out, error);
                    throw error;
                }
                out.close();

                if (incomingInfo != null && Objects2.areEqual(incomingInfo.packageName, activity.getPackageName())) {
                    SharedPreferences prefs = activity.getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE);
                    long codeToWrite = incomingInfo.versionCode;
                    long atMs = System.currentTimeMillis();
                    prefs.edit().putLong("updateMarkerCode", codeToWrite).putLong("updateMarkerAt", atMs).commit();
                }

                pendingVersion = reporter.targetVersion;

                Intent callbackIntent = new Intent("com.elradex.player.INSTALL_RESULT").setPackage(activity.getPackageName()).putExtra("allowUserPrompt", userPromptAllowed);
                PendingIntent callback = PendingIntent.getBroadcast(activity, sessionId, callbackIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

                session.commit(callback.getIntentSender());
            } catch (Throwable error) {
                StreamCloser.closeFinally(session, error);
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

    public final ApkInfo readPackageInfo(File apkFile) {
        try {
            PackageInfo pkgInfo = activity.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            if (pkgInfo == null) return null;
            String pkgName = pkgInfo.packageName;
            String versionStr = pkgInfo.versionName;
            return new ApkInfo(pkgInfo.getLongVersionCode(), pkgName, versionStr);
        } catch (Exception error) {
            Log.w("PFP-Updater", "Could not read archive info: " + error.getMessage());
            return null;
        }
    }

    public static DownloadResult download(String url, File destFile, ProgressListener progressListener) {
        String currentUrl = url;
        int maxRedirects = 5;
        int redirectCount = 0;
        HttpURLConnection connection = null;
        try {
            while (true) {
                URLConnection openConnection = new URL(currentUrl).openConnection();
                connection = (HttpURLConnection) openConnection;
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestProperty("User-Agent", "ElraDexPlayer/1.0");
                connection.setRequestProperty("Accept", "*/*");
                int responseCode = connection.getResponseCode();
                if (300 <= responseCode && responseCode < 400) {
                    String redirectLocation = connection.getHeaderField("Location");
                    connection.disconnect();
                    if (redirectLocation == null || redirectLocation.length() == 0 || redirectCount >= maxRedirects) {
                        return new DownloadFailed("Too many redirects or missing Location header");
                    }
                    if (StringExt.startsWith(redirectLocation, "http", false)) {
                        currentUrl = redirectLocation;
                    } else {
                        URL resolvedUrl = new URL(new URL(currentUrl), redirectLocation);
                        String url2 = resolvedUrl.toString();
                        currentUrl = url2;
                    }
                    redirectCount++;
                } else if (200 <= responseCode && responseCode < 300) {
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
                                    progressListener.onProgress(totalBytes > 0 ? Integer.valueOf((int) ((downloaded * 100) / totalBytes)) : null);
                                }
                                out.flush();
                            } catch (Throwable t) {
                                StreamCloser.closeFinally(out, t);
                                throw t;
                            }
                            out.close();
                        } catch (Throwable t) {
                            StreamCloser.closeFinally(buf, t);
                            throw t;
                        }
                        buf.close();
                    } catch (Throwable t) {
                        StreamCloser.closeFinally(inputStream, t);
                        throw t;
                    }
                    StreamCloser.closeFinally(inputStream, null);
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
                        hex.append(String.format("%02x", b));
                    }
                    String sha256 = hex.toString();
                    Log.i("PFP-Updater", "Streamed " + downloaded + " bytes to " + destFile.getName());
                    return new DownloadSucceeded(sha256);
                } else {
                    InputStream errorStream = connection.getErrorStream();
                    String errBody;
                    if (errorStream == null) {
                        errBody = "HTTP " + responseCode;
                    } else {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, ni.a), 8192);
                        try {
                            errBody = ContextElement.readText(reader);
                        } catch (Throwable t) {
                            StreamCloser.closeFinally(reader, t);
                            throw t;
                        }
                        reader.close();
                    }
                    connection.disconnect();
                    return new DownloadFailed("HTTP error: " + responseCode + " " + StringUtils.take(errBody, 200));
                }
            }
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = e.getClass().getSimpleName();
            }
            return new DownloadFailed(message);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
