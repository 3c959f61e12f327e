/*
 * Holds one immutable snapshot of 24 device and app readings and gives it value semantics. The
 * readings include model and version strings, nested display, storage, memory, battery, network,
 * locale-time and player-stats objects, nullable flags, volume, rotation, Wi-Fi name and proxy
 * text. The constructor stores each argument once. equals, hashCode and toString then read the
 * fields in the constructor's parameter order, not the field declaration order. Two instances are
 * equal exactly when every pair of fields is equal or both null, and the hash folds every field
 * into one int with the multiplier 31.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Final, so no subclass can add fields that the instanceof check in equals would ignore.
 */
public final class DeviceInfo
{
    /**
     * Fields are declared in an order unrelated to the constructor, and every method below uses
     * the constructor order. A new field must therefore be added to the constructor, equals,
     * hashCode and toString together.
     */
    private final String androidVersion;
    private final String appVersion;
    private final Integer contentRotation;
    private final Boolean exitPinSet;
    /**
     * Compared and hashed as a List, so the same codec entries in a different order make two
     * snapshots unequal. The reference is stored as passed, so if the caller later changes that
     * list, equals, hashCode and toString of this object see the change.
     */
    private final List<VideoCodecSupport> videoSupport;
    private final String wifiSsid;
    private final DisplayInfo display;
    private final Integer volumePercent;
    private final Boolean kioskActive;
    /**
     * The only field that hashCode dereferences without a null check, so hashing needs a non-null
     * model even though the constructor and equals accept null.
     */
    private final String model;
    private final BatteryInfo battery;
    private final Boolean screenshotsDisabled;
    private final Boolean isDefaultHome;
    private final LocaleTimeInfo localeTime;
    private final Boolean isDeviceOwner;
    private final Boolean bluetoothEnabled;
    private final Boolean canInstallPackages;
    private final String proxyConfig;
    private final Boolean lockTaskActive;
    private final NetworkStatus network;
    private final Boolean autoTimeEnabled;
    private final MemoryInfo memory;
    private final PlayerStats playerStats;
    private final StorageInfo storage;
    
    /**
     * Assigns each argument as given, with no checks and no copies, so any parameter may be null.
     */
    public DeviceInfo(final String model, final String androidVersion, final String appVersion, final DisplayInfo display, final List<VideoCodecSupport> videoSupport, final StorageInfo storage, final MemoryInfo memory, final BatteryInfo battery, final NetworkStatus network, final LocaleTimeInfo localeTime, final PlayerStats playerStats, final Boolean canInstallPackages, final Boolean isDeviceOwner, final Boolean kioskActive, final Boolean lockTaskActive, final Boolean isDefaultHome, final Boolean bluetoothEnabled, final Integer volumePercent, final Boolean exitPinSet, final Boolean autoTimeEnabled, final String wifiSsid, final Integer contentRotation, final Boolean screenshotsDisabled, final String proxyConfig) {
        this.model = model;
        this.androidVersion = androidVersion;
        this.appVersion = appVersion;
        this.display = display;
        this.videoSupport = videoSupport;
        this.storage = storage;
        this.memory = memory;
        this.battery = battery;
        this.network = network;
        this.localeTime = localeTime;
        this.playerStats = playerStats;
        this.canInstallPackages = canInstallPackages;
        this.isDeviceOwner = isDeviceOwner;
        this.kioskActive = kioskActive;
        this.lockTaskActive = lockTaskActive;
        this.isDefaultHome = isDefaultHome;
        this.bluetoothEnabled = bluetoothEnabled;
        this.volumePercent = volumePercent;
        this.exitPinSet = exitPinSet;
        this.autoTimeEnabled = autoTimeEnabled;
        this.wifiSsid = wifiSsid;
        this.contentRotation = contentRotation;
        this.screenshotsDisabled = screenshotsDisabled;
        this.proxyConfig = proxyConfig;
    }
    
    /**
     * Uses Kotlin's Intrinsics.areEqual for each field. It treats two nulls as equal and otherwise
     * calls equals on the left value, so a null field only matches another null field.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Also returns false for a null argument, since instanceof is false for null.
        if (!(o instanceof DeviceInfo)) {
            return false;
        }
        final DeviceInfo deviceInfo = (DeviceInfo)o;
        // The && chain stops at the first differing field, so the field order only affects how
        // soon it stops, not the result.
        return Intrinsics.areEqual(this.model, deviceInfo.model) && Intrinsics.areEqual(this.androidVersion, deviceInfo.androidVersion) && Intrinsics.areEqual(this.appVersion, deviceInfo.appVersion) && Intrinsics.areEqual(this.display, deviceInfo.display) && Intrinsics.areEqual(this.videoSupport, deviceInfo.videoSupport) && Intrinsics.areEqual(this.storage, deviceInfo.storage) && Intrinsics.areEqual(this.memory, deviceInfo.memory) && Intrinsics.areEqual(this.battery, deviceInfo.battery) && Intrinsics.areEqual(this.network, deviceInfo.network) && Intrinsics.areEqual(this.localeTime, deviceInfo.localeTime) && Intrinsics.areEqual(this.playerStats, deviceInfo.playerStats) && Intrinsics.areEqual(this.canInstallPackages, deviceInfo.canInstallPackages) && Intrinsics.areEqual(this.isDeviceOwner, deviceInfo.isDeviceOwner) && Intrinsics.areEqual(this.kioskActive, deviceInfo.kioskActive) && Intrinsics.areEqual(this.lockTaskActive, deviceInfo.lockTaskActive) && Intrinsics.areEqual(this.isDefaultHome, deviceInfo.isDefaultHome) && Intrinsics.areEqual(this.bluetoothEnabled, deviceInfo.bluetoothEnabled) && Intrinsics.areEqual(this.volumePercent, deviceInfo.volumePercent) && Intrinsics.areEqual(this.exitPinSet, deviceInfo.exitPinSet) && Intrinsics.areEqual(this.autoTimeEnabled, deviceInfo.autoTimeEnabled) && Intrinsics.areEqual(this.wifiSsid, deviceInfo.wifiSsid) && Intrinsics.areEqual(this.contentRotation, deviceInfo.contentRotation) && Intrinsics.areEqual(this.screenshotsDisabled, deviceInfo.screenshotsDisabled) && Intrinsics.areEqual(this.proxyConfig, deviceInfo.proxyConfig);
    }
    
    /**
     * Builds a 31-based polynomial hash in constructor order, with each null field adding 0 at its
     * step. int arithmetic wraps on overflow, so the result stays deterministic.
     */
    @Override
    public int hashCode() {
        // A null model makes this line throw NullPointerException; otherwise its hash is
        // multiplied by 31 before androidVersion is folded in.
        final int modelHash = this.model.hashCode() * 31;
        // androidVersion and appVersion are folded in through DataClassSupport.addHash, which is
        // passed the running hash and the multiplier 31, instead of the inline null checks used
        // for the later fields.
        final int androidVersionHash = DataClassSupport.addHash(this.androidVersion, modelHash, 31);
        final int appVersionHash = DataClassSupport.addHash(this.appVersion, androidVersionHash, 31);
        // Stays 0 unless proxyConfig is non-null, in which case it is set near the end; this
        // matches the 0 used for every other null field.
        int proxyConfigHash = 0;
        final DisplayInfo display = this.display;
        int displayHash;
        if (display == null) {
            displayHash = 0;
        }
        else {
            displayHash = display.hashCode();
        }
        // Adds display and multiplies once more so that videoSupport starts a new step; with a
        // null display this is just appVersionHash * 31.
        int hashThroughDisplay = (appVersionHash + displayHash) * 31;
        // Each block from here to proxyConfig reads its field once into a local and turns null
        // into 0. All the sums and multiplications happen in the single return expression.
        final List<VideoCodecSupport> videoSupport = this.videoSupport;
        int videoSupportHash;
        if (videoSupport == null) {
            videoSupportHash = 0;
        }
        else {
            videoSupportHash = videoSupport.hashCode();
        }
        final StorageInfo storage = this.storage;
        int storageHash;
        if (storage == null) {
            storageHash = 0;
        }
        else {
            storageHash = storage.hashCode();
        }
        final MemoryInfo memory = this.memory;
        int memoryHash;
        if (memory == null) {
            memoryHash = 0;
        }
        else {
            memoryHash = memory.hashCode();
        }
        final BatteryInfo battery = this.battery;
        int batteryHash;
        if (battery == null) {
            batteryHash = 0;
        }
        else {
            batteryHash = battery.hashCode();
        }
        final NetworkStatus network = this.network;
        int networkHash;
        if (network == null) {
            networkHash = 0;
        }
        else {
            networkHash = network.hashCode();
        }
        final LocaleTimeInfo localeTime = this.localeTime;
        int localeTimeHash;
        if (localeTime == null) {
            localeTimeHash = 0;
        }
        else {
            localeTimeHash = localeTime.hashCode();
        }
        final PlayerStats playerStats = this.playerStats;
        int playerStatsHash;
        if (playerStats == null) {
            playerStatsHash = 0;
        }
        else {
            playerStatsHash = playerStats.hashCode();
        }
        // Boolean.hashCode gives 1231 for true and 1237 for false, so a null flag, hashed as 0,
        // differs from either value.
        final Boolean canInstallPackages = this.canInstallPackages;
        int canInstallPackagesHash;
        if (canInstallPackages == null) {
            canInstallPackagesHash = 0;
        }
        else {
            canInstallPackagesHash = canInstallPackages.hashCode();
        }
        final Boolean isDeviceOwner = this.isDeviceOwner;
        int isDeviceOwnerHash;
        if (isDeviceOwner == null) {
            isDeviceOwnerHash = 0;
        }
        else {
            isDeviceOwnerHash = isDeviceOwner.hashCode();
        }
        final Boolean kioskActive = this.kioskActive;
        int kioskActiveHash;
        if (kioskActive == null) {
            kioskActiveHash = 0;
        }
        else {
            kioskActiveHash = kioskActive.hashCode();
        }
        final Boolean lockTaskActive = this.lockTaskActive;
        int lockTaskActiveHash;
        if (lockTaskActive == null) {
            lockTaskActiveHash = 0;
        }
        else {
            lockTaskActiveHash = lockTaskActive.hashCode();
        }
        final Boolean isDefaultHome = this.isDefaultHome;
        int isDefaultHomeHash;
        if (isDefaultHome == null) {
            isDefaultHomeHash = 0;
        }
        else {
            isDefaultHomeHash = isDefaultHome.hashCode();
        }
        final Boolean bluetoothEnabled = this.bluetoothEnabled;
        int bluetoothEnabledHash;
        if (bluetoothEnabled == null) {
            bluetoothEnabledHash = 0;
        }
        else {
            bluetoothEnabledHash = bluetoothEnabled.hashCode();
        }
        // Integer.hashCode is the value itself: a volume of 75 adds 75 at this step, and a null
        // volume adds 0.
        final Integer volumePercent = this.volumePercent;
        int volumePercentHash;
        if (volumePercent == null) {
            volumePercentHash = 0;
        }
        else {
            volumePercentHash = volumePercent.hashCode();
        }
        final Boolean exitPinSet = this.exitPinSet;
        int exitPinSetHash;
        if (exitPinSet == null) {
            exitPinSetHash = 0;
        }
        else {
            exitPinSetHash = exitPinSet.hashCode();
        }
        final Boolean autoTimeEnabled = this.autoTimeEnabled;
        int autoTimeEnabledHash;
        if (autoTimeEnabled == null) {
            autoTimeEnabledHash = 0;
        }
        else {
            autoTimeEnabledHash = autoTimeEnabled.hashCode();
        }
        // String hashes here and at proxyConfig depend only on content, so two equal SSID strings
        // hash alike.
        final String wifiSsid = this.wifiSsid;
        int wifiSsidHash;
        if (wifiSsid == null) {
            wifiSsidHash = 0;
        }
        else {
            wifiSsidHash = wifiSsid.hashCode();
        }
        final Integer contentRotation = this.contentRotation;
        int contentRotationHash;
        if (contentRotation == null) {
            contentRotationHash = 0;
        }
        else {
            contentRotationHash = contentRotation.hashCode();
        }
        final Boolean screenshotsDisabled = this.screenshotsDisabled;
        int screenshotsDisabledHash;
        if (screenshotsDisabled == null) {
            screenshotsDisabledHash = 0;
        }
        else {
            screenshotsDisabledHash = screenshotsDisabled.hashCode();
        }
        final String proxyConfig = this.proxyConfig;
        if (proxyConfig != null) {
            proxyConfigHash = proxyConfig.hashCode();
        }
        // Each field adds its hash, and the running total is multiplied by 31 before the next
        // field. For example, with screenshotsDisabled false (1237) and proxyConfig null, the last
        // two steps turn a running total h into (h * 31 + 1237) * 31 + 0 = h * 961 + 38347,
        // wrapped to int.
        return (((((((((((((((((((hashThroughDisplay + videoSupportHash) * 31 + storageHash) * 31 + memoryHash) * 31 + batteryHash) * 31 + networkHash) * 31 + localeTimeHash) * 31 + playerStatsHash) * 31 + canInstallPackagesHash) * 31 + isDeviceOwnerHash) * 31 + kioskActiveHash) * 31 + lockTaskActiveHash) * 31 + isDefaultHomeHash) * 31 + bluetoothEnabledHash) * 31 + volumePercentHash) * 31 + exitPinSetHash) * 31 + autoTimeEnabledHash) * 31 + wifiSsidHash) * 31 + contentRotationHash) * 31 + screenshotsDisabledHash) * 31 + proxyConfigHash;
    }
    
    /**
     * Prints every field in constructor order as DeviceInfo(model=..., androidVersion=..., ...).
     * StringBuilder writes "null" for null fields, and nested objects and the list use their own
     * toString.
     */
    @Override
    public String toString() {
        final String model = this.model;
        final String androidVersion = this.androidVersion;
        final String appVersion = this.appVersion;
        final DisplayInfo display = this.display;
        final List<VideoCodecSupport> videoSupport = this.videoSupport;
        final StorageInfo storage = this.storage;
        final MemoryInfo memory = this.memory;
        final BatteryInfo battery = this.battery;
        final NetworkStatus network = this.network;
        final LocaleTimeInfo localeTime = this.localeTime;
        final PlayerStats playerStats = this.playerStats;
        final Boolean canInstallPackages = this.canInstallPackages;
        final Boolean isDeviceOwner = this.isDeviceOwner;
        final Boolean kioskActive = this.kioskActive;
        final Boolean lockTaskActive = this.lockTaskActive;
        final Boolean isDefaultHome = this.isDefaultHome;
        final Boolean bluetoothEnabled = this.bluetoothEnabled;
        final Integer volumePercent = this.volumePercent;
        final Boolean exitPinSet = this.exitPinSet;
        final Boolean autoTimeEnabled = this.autoTimeEnabled;
        final String wifiSsid = this.wifiSsid;
        final Integer contentRotation = this.contentRotation;
        final Boolean screenshotsDisabled = this.screenshotsDisabled;
        final String proxyConfig = this.proxyConfig;
        // The builder starts with the class name and the first label, so each later label begins
        // with ", name=".
        final StringBuilder sb = new StringBuilder("DeviceInfo(model=");
        sb.append(model);
        sb.append(", androidVersion=");
        sb.append(androidVersion);
        sb.append(", appVersion=");
        sb.append(appVersion);
        sb.append(", display=");
        sb.append(display);
        sb.append(", videoSupport=");
        sb.append(videoSupport);
        sb.append(", storage=");
        sb.append(storage);
        sb.append(", memory=");
        sb.append(memory);
        sb.append(", battery=");
        sb.append(battery);
        sb.append(", network=");
        sb.append(network);
        sb.append(", localeTime=");
        sb.append(localeTime);
        sb.append(", playerStats=");
        sb.append(playerStats);
        sb.append(", canInstallPackages=");
        sb.append(canInstallPackages);
        sb.append(", isDeviceOwner=");
        sb.append(isDeviceOwner);
        sb.append(", kioskActive=");
        sb.append(kioskActive);
        sb.append(", lockTaskActive=");
        sb.append(lockTaskActive);
        sb.append(", isDefaultHome=");
        sb.append(isDefaultHome);
        sb.append(", bluetoothEnabled=");
        sb.append(bluetoothEnabled);
        sb.append(", volumePercent=");
        sb.append(volumePercent);
        sb.append(", exitPinSet=");
        sb.append(exitPinSet);
        sb.append(", autoTimeEnabled=");
        sb.append(autoTimeEnabled);
        sb.append(", wifiSsid=");
        sb.append(wifiSsid);
        sb.append(", contentRotation=");
        sb.append(contentRotation);
        sb.append(", screenshotsDisabled=");
        sb.append(screenshotsDisabled);
        sb.append(", proxyConfig=");
        sb.append(proxyConfig);
        // Closes the parenthesis opened by the initial "DeviceInfo(" text.
        sb.append(")");
        return sb.toString();
    }
}
