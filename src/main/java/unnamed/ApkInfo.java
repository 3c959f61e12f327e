package unnamed;

/** The identity an APK file declares: its version code, package name and version name. */
public final class ApkInfo {
    public final long versionCode;
    public final String packageName;
    public final String versionName;

    public ApkInfo(long versionCode, String packageName, String versionName) {
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.versionName = versionName;
    }
}
