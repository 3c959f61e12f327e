/*
 * Static helpers for several platform tasks: judging video decoder performance, setting a
 * device-owner global proxy, joining or toggling Wi-Fi, and thin wrappers for insets, themes,
 * activity callbacks and foreground-service start. The command handlers take an AppComponent host,
 * a callback id and a method name, read loosely typed entries from a params map, and report
 * outcomes through ResultReporter with status "ok" or "error" and a short code. connectWifiSsid
 * uses network suggestions on Android Q and later. On older releases it adds a WifiConfiguration,
 * reconnects, and hands off to joinWifiAndWatch, which registers a WifiJoinReceiver and starts a
 * WifiJoinWatcher thread that share one AtomicBoolean. getPerformanceSupport caches in a static
 * field a decision built from getAvcHardwareLevel.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Insets;
import android.media.MediaCodecInfo;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.work.Logger;
import androidx.work.impl.foreground.SystemForegroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

/**
 * Declared abstract and holding only static members, so it is used without creating an instance.
 */
public abstract class PlatformBridge {
    // Whether performance points are ignored; worked out on the first miss in getPerformanceSupport.
    private static Boolean ignorePerformancePoints;

    // Returns 0 when performance points are missing or ignored, 1 when none covers the request, 2 when one does.
    public static int getPerformanceSupport(MediaCodecInfo.VideoCapabilities videoCapabilities, int width, int height, double frameRate) {
        // A null or empty list means the codec reports nothing, so 0 is returned without touching
        // the cached decision.
        List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints();
        if (supportedPerformancePoints == null || supportedPerformancePoints.isEmpty()) {
            return 0;
        }
        // The cast truncates the frame rate, so 29.97 becomes 29 and the request checked is
        // slightly below the rate asked for.
        MediaCodecInfo.VideoCapabilities.PerformancePoint performancePoint = new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, (int) frameRate);
        // A single covering point is enough for 2.
        for (int i = 0; i < supportedPerformancePoints.size(); i++) {
            if (supportedPerformancePoints.get(i).covers(performancePoint)) {
                return 2;
            }
        }
        // The decision to ignore performance points is worked out on the first miss and stored in
        // ignorePerformancePoints. Later misses skip this block.
        if (PlatformBridge.ignorePerformancePoints == null) {
            int sdkInt = Build.VERSION.SDK_INT;
            boolean ignore = false;
            // At SDK_INT 37 or higher the AVC check is skipped and ignore stays false, so every
            // later miss returns 1.
            if (sdkInt < 37) {
                // The secure decoder's level is read first because both branches below use it.
                int avcHardwareLevel = getAvcHardwareLevel(true);
                // From VANILLA_ICE_CREAM up, points are ignored only when the secure level is 1.
                // Below it, the non-secure level is also read, and points are ignored if it is not
                // 2 or the secure level is 1. Example: on API 34, non-secure 2 with secure 0 keeps
                // points (result 1), while non-secure 1 ignores them (result 0).
                if (sdkInt >= Build.VERSION_CODES.VANILLA_ICE_CREAM ? avcHardwareLevel == 1 : getAvcHardwareLevel(false) != 2 || avcHardwareLevel == 1) {
                    ignore = true;
                }
            }
            PlatformBridge.ignorePerformancePoints = ignore;
            if (ignore) {
                // The first miss that sets the flag to true returns 0 here; later misses reach the
                // same answer through the cached value.
                return 0;
            }
        }
        // Once the flag is cached, a miss gives 0 when points are ignored and 1 otherwise.
        return PlatformBridge.ignorePerformancePoints ? 0 : 1;
    }

    // Returns 2 if an AVC decoder covers 1280x720 at 60 fps, 1 if its performance points do not, 0 if none are reported.
    public static int getAvcHardwareLevel(boolean secure) {
        List<MediaCodecInfo.VideoCapabilities.PerformancePoint> supportedPerformancePoints;
        try {
            Format.Builder builder = new Format.Builder();
            // A Format is built only to get the normalized H.264 MIME type that the decoder query
            // expects.
            builder.setSampleMimeType(MimeTypes.normalizeMimeType(MimeTypes.VIDEO_H264));
            Format format = builder.build();
            if (format.sampleMimeType != null) {
                List<androidx.media3.exoplayer.mediacodec.MediaCodecInfo> codecs = MediaCodecUtil.getDecoderInfos(format.sampleMimeType, secure, false);
                for (int i = 0; i < codecs.size(); i++) {
                    MediaCodecInfo.VideoCapabilities videoCapabilities = ((androidx.media3.exoplayer.mediacodec.MediaCodecInfo) codecs.get(i)).capabilities.getVideoCapabilities();
                    // Decoders without video capabilities or without performance points are
                    // skipped. The first decoder that reports points decides the result alone.
                    if (videoCapabilities != null && (supportedPerformancePoints = videoCapabilities.getSupportedPerformancePoints()) != null && !supportedPerformancePoints.isEmpty()) {
                        MediaCodecInfo.VideoCapabilities.PerformancePoint performancePoint = new MediaCodecInfo.VideoCapabilities.PerformancePoint(1280, 720, 60);
                        for (int j = 0; j < supportedPerformancePoints.size(); j++) {
                            if (supportedPerformancePoints.get(j).covers(performancePoint)) {
                                return 2;
                            }
                        }
                        // This decoder has points but none covers 1280x720 at 60 fps; later
                        // decoders are not examined.
                        return 1;
                    }
                }
            }
        } catch (MediaCodecUtil.DecoderQueryException unused) {
        }
        // Also reached when the MIME type is null, no decoder reports points, or the decoder query
        // threw.
        return 0;
    }

    public static String getOpPackageName(Context context) {
        return context.getOpPackageName();
    }

    public static void setProxyConfig(final AppComponent host, String callbackId, final String method, final Map params) {
        // This throws NullPointerException right away when host is null.
        host.getClass();
        // The host's own context supplies the package name for the device-owner check.
        Context context = host.context;
        DevicePolicyManager devicePolicyManager = host.getDevicePolicyManager();
        // Only the device-owner app may set the global proxy. Any other caller gets not_owner and
        // nothing changes.
        if (!devicePolicyManager.isDeviceOwnerApp(context.getPackageName())) {
            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "not_owner", null, 16);
            return;
        }
        Object hostValue = params.get("host");
        // A host that is not a String counts as missing. The value is trimmed, and a missing host
        // becomes "", so a whitespace-only host clears the proxy.
        String rawHost = hostValue instanceof String ? (String) hostValue : null;
        String proxyHost = rawHost != null ? StringsKt.trim((CharSequence) rawHost).toString() : null;
        if (proxyHost == null) {
            proxyHost = "";
        }
        Object portValue = params.get("port");
        Number portNumber = portValue instanceof Number ? (Number) portValue : null;
        // A port that is not a Number becomes -1 and fails the range check later. intValue
        // truncates, so 8080.9 becomes 8080.
        int port = portNumber != null ? portNumber.intValue() : -1;
        Object exclusionsValue = params.get("exclusions");
        // Exclusions that are not a List give an empty list. Elements that are not Strings are
        // dropped, so ["a.com", 5, null] becomes ["a.com"].
        List rawExclusions = exclusionsValue instanceof List ? (List) exclusionsValue : null;
        List exclusions = EmptyList.INSTANCE;
        if (rawExclusions != null) {
            List<String> filtered = new ArrayList<>();
            for (Object element : rawExclusions) {
                String item = element instanceof String ? (String) element : null;
                if (item != null) {
                    filtered.add(item);
                }
            }
            exclusions = filtered;
        }
        try {
            // An empty host clears the proxy whatever the port is, and reports cleared=true.
            if (proxyHost.length() == 0) {
                devicePolicyManager.setRecommendedGlobalProxy(host.getAdminComponent(), null);
                ResultReporter.sendResultWithDefaults(host, callbackId, method, "ok", null, Collections.singletonMap("cleared", Boolean.TRUE), 8);
                return;
            }
            // Valid ports are 1 through 65535. For example, 0 or 65536 gives invalid_port and
            // leaves the proxy unchanged.
            if (1 <= port && port < 65536) {
                devicePolicyManager.setRecommendedGlobalProxy(host.getAdminComponent(), ProxyInfo.buildDirectProxy(proxyHost, port, exclusions));
                ResultReporter.sendResultWithDefaults(host, callbackId, method, "ok", null, MapsKt.mapOf(new Pair("host", proxyHost), new Pair("port", Integer.valueOf(port)), new Pair("exclusions", exclusions)), 8);
                return;
            }
            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "invalid_port", null, 16);
        } catch (Exception e) {
            // The exception message becomes the error code, so it may be null.
            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", e.getMessage(), null, 16);
        }
    }

    public static void connectWifiSsid(AppComponent host, String callbackId, String method, Map params) {
        host.getClass();
        Object ssidValue = params.get("ssid");
        String rawSsid = ssidValue instanceof String ? (String) ssidValue : null;
        String ssid = rawSsid != null ? StringsKt.trim((CharSequence) rawSsid).toString() : null;
        Object passwordValue = params.get("password");
        // Unlike the SSID, the password is used untrimmed.
        String password = passwordValue instanceof String ? (String) passwordValue : null;
        Object securityValue = params.get("security");
        String rawSecurity = securityValue instanceof String ? (String) securityValue : null;
        // Lowercasing with Locale.ROOT makes the match case-insensitive on any device locale, so
        // "WPA3" becomes "wpa3". A missing value defaults to wpa2.
        String security = rawSecurity != null ? rawSecurity.toLowerCase(Locale.ROOT) : "wpa2";
        // This check runs before the try, so a blank SSID is rejected without touching Wi-Fi.
        if (ssid == null || StringsKt.isBlank(ssid)) {
            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "missing_ssid", null, 16);
            return;
        }
        try {
            Context applicationContext = host.context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the app only suggests the network. The system decides whether to
                // join, so no connection is started here.
                WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder().setSsid(ssid);
                // "open" and "none" add no passphrase, and "wpa" is treated the same as "wpa2".
                switch (security) {
                    case "none":
                    case "open":
                        break;
                    case "wpa":
                    case "wpa2":
                        if (password == null || password.length() == 0) {
                            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "missing_password", null, 16);
                            return;
                        }
                        builder.setWpa2Passphrase(password);
                        break;
                    case "wpa3":
                        if (password == null || password.length() == 0) {
                            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "missing_password", null, 16);
                            return;
                        }
                        builder.setWpa3Passphrase(password);
                        break;
                    default:
                        // Unlisted values such as "wep" are refused before any suggestion is
                        // submitted.
                        ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "unsupported_security", null, 16);
                        return;
                }
                Object systemService = applicationContext.getSystemService(Context.WIFI_SERVICE);
                // This throws NullPointerException when no Wi-Fi service is returned; the catch
                // below reports its message.
                systemService.getClass();
                WifiManager wifiManager = (WifiManager) systemService;
                WifiNetworkSuggestion suggestion = builder.build();
                List<WifiNetworkSuggestion> suggestions = CollectionsKt.listOf(suggestion);
                // An earlier identical suggestion is removed first, so repeating the call is not
                // rejected as a duplicate.
                wifiManager.removeNetworkSuggestions(suggestions);
                int status = wifiManager.addNetworkSuggestions(suggestions);
                // Any status other than success is put into the error code, for example
                // "suggestion_failed_3".
                if (status != WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                    ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "suggestion_failed_" + status, null, 16);
                    return;
                } else {
                    // "ok" here only means the suggestion was accepted, not that the device has
                    // joined the network.
                    ResultReporter.sendResultWithDefaults(host, callbackId, method, "ok", null, MapsKt.mapOf(new Pair("ssid", ssid), new Pair("method", "suggestion"), new Pair("note", "user_may_need_to_accept_toast")), 8);
                    return;
                }
            }
            Object systemService = applicationContext.getSystemService(Context.WIFI_SERVICE);
            systemService.getClass();
            WifiManager wifiManager = (WifiManager) systemService;
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            // WifiConfiguration expects text SSIDs and passphrases wrapped in double quotes, so
            // MyNet is stored as "MyNet" with the quotes included.
            wifiConfiguration.SSID = "\"" + ssid + "\"";
            // This path has no unsupported_security check: any value other than open or none is
            // treated as a passphrase network.
            if (security.equals("open") || security.equals("none")) {
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                if (password == null || password.length() == 0) {
                    ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "missing_password", null, 16);
                    return;
                }
                wifiConfiguration.preSharedKey = "\"" + password + "\"";
            }
            // addNetwork returns -1 when the platform rejects the configuration.
            int networkId = wifiManager.addNetwork(wifiConfiguration);
            if (networkId == -1) {
                ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "addNetwork_failed", null, 16);
                return;
            }
            // The device disconnects, enables the new network with the others disabled, and then
            // reconnects so that it moves onto the new network.
            wifiManager.disconnect();
            wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
            // No result is sent on this path; the outcome is left to the receiver and watcher
            // started by joinWifiAndWatch.
            joinWifiAndWatch(applicationContext, host, callbackId, method, ssid, networkId);
        } catch (Exception e) {
            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", e.getMessage(), null, 16);
        }
    }

    public static void setWifiState(AppComponent host, String callbackId, String method, final boolean enabled) {
        host.getClass();
        Context context = host.context;
        Context applicationContext = context.getApplicationContext();
        try {
            Object systemService = applicationContext.getSystemService(Context.WIFI_SERVICE);
            systemService.getClass();
            WifiManager wifiManager = (WifiManager) systemService;
            // On Q and later Wi-Fi is never toggled. Both branches report an error, and only the
            // code differs, depending on device-owner status.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (host.getDevicePolicyManager().isDeviceOwnerApp(context.getPackageName())) {
                    ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "wifi_toggle_not_supported_on_api_29_plus", null, 16);
                    return;
                } else {
                    ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", "requires_settings_panel_or_device_owner", null, 16);
                    return;
                }
            }
            // Only releases before Q reach this call, and a false return is reported as an error.
            final boolean wifiEnabled = wifiManager.setWifiEnabled(enabled);
            final String status = wifiEnabled ? "ok" : "error";
            final String error = wifiEnabled ? null : "setWifiEnabled_returned_false";
            // The reported "enabled" value is the requested state, not one read back from the
            // device.
            ResultReporter.sendResult(host, callbackId, method, status, error, Collections.singletonMap("enabled", Boolean.valueOf(enabled)));
        } catch (Exception e) {
            ResultReporter.sendResultWithDefaults(host, callbackId, method, "error", e.getMessage(), null, 16);
        }
    }

    public static Insets createInsets(int left, int top, int right, int bottom) {
        return Insets.of(left, top, right, bottom);
    }

    public static void rebaseTheme(Resources.Theme theme) {
        theme.rebase();
    }

    public static final void registerActivityCallbacks(Activity activity, Application.ActivityLifecycleCallbacks callbacks) {
        activity.registerActivityLifecycleCallbacks(callbacks);
    }

    public static void startForegroundService(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
        // Unlike startForegroundSafely, this lets any exception from startForeground reach the
        // caller.
        systemForegroundService.startForeground(id, notification, foregroundServiceType);
    }

    public static void startForegroundSafely(SystemForegroundService systemForegroundService, int id, Notification notification, int foregroundServiceType) {
        // A refused start is logged and swallowed. The service then keeps running outside the
        // foreground, and the caller gets no signal.
        try {
            systemForegroundService.startForeground(id, notification, foregroundServiceType);
        } catch (ForegroundServiceStartNotAllowedException e) {
            Logger logger = Logger.get();
            String tag = Logger.tagWithPrefix("SystemFgService");
            // The warning is written only when the work Logger's threshold admits Log.WARN (5).
            logger.warning(tag, "Unable to start foreground service", e);
        } catch (SecurityException e) {
            Logger logger = Logger.get();
            String tag = Logger.tagWithPrefix("SystemFgService");
            logger.warning(tag, "Unable to start foreground service", e);
        }
    }

    public static void joinWifiAndWatch(Context context, AppComponent host, String callbackId, String method, String ssid, int networkId) {
        // The same flag object goes to both the receiver and the watcher thread, so they share one
        // completion state.
        AtomicBoolean done = new AtomicBoolean(false);
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, which makes it a
        // stable start point for the watcher's timing.
        long startTime = SystemClock.elapsedRealtime();
        Object systemService = context.getSystemService(Context.WIFI_SERVICE);
        systemService.getClass();
        WifiManager wifiManager = (WifiManager) systemService;
        WifiJoinReceiver receiver = new WifiJoinReceiver(done, context, host, callbackId, method, ssid, networkId);
        try {
            // A failed registration is ignored, and the watcher thread still starts.
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
        } catch (Exception unused) {
        }
        Thread thread = new Thread(new WifiJoinWatcher(done, startTime, wifiManager, ssid, context, receiver, host, callbackId, method, networkId));
        // As a daemon, the watcher does not keep the process alive by itself.
        thread.setDaemon(true);
        thread.setName("wifi-join-watch");
        thread.start();
    }
}
