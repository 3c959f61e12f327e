/*
 * Device-policy helpers for running MainActivity as a kiosk: they read the kiosk and home-lock
 * flags from shared preferences, check whether this app is device owner, and as device owner make
 * this app the persistent HOME activity or undo that. While holding HOME they hide other
 * launchers, and on release they unhide them. Device-owner checks and policy calls catch their
 * exceptions and report false instead of throwing.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.UserManager;
import android.util.Log;

import com.elradex.player.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class KioskManager {
    public final MainActivity context;
    public final ComponentName adminComponent;
    /**
     * Packages skipped when other launchers are hidden or restored, so system components are never
     * hidden.
     */
    public static final Set<String> blockedPackages = ArraysKt.toSet(new String[]{"android", "com.android.settings", "com.android.systemui"});
    /**
     * User restrictions checked by hasUserRestrictions; any one of them being in effect is enough.
     */
    public static final List userRestrictions = CollectionsKt.listOf(new String[]{UserManager.DISALLOW_SAFE_BOOT, UserManager.DISALLOW_FACTORY_RESET, UserManager.DISALLOW_ADD_USER, UserManager.DISALLOW_MOUNT_PHYSICAL_MEDIA, UserManager.DISALLOW_ADJUST_VOLUME});

    public KioskManager(MainActivity activity, ComponentName adminComponent) {
        this.context = activity;
        this.adminComponent = adminComponent;
    }

    /**
     * Fetched from the activity on each call rather than cached.
     */
    public final DevicePolicyManager policyManager() {
        return (DevicePolicyManager) this.context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /**
     * True only when the HOME intent resolves to an activity in this app's own package; a null
     * result or any exception gives false.
     */
    public final boolean isDefaultLauncher() {
        try {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            ResolveInfo resolveInfo = this.context.getPackageManager().resolveActivity(homeIntent, 0);
            ActivityInfo activityInfo = resolveInfo != null ? resolveInfo.activityInfo : null;
            return activityInfo != null && Intrinsics.areEqual(activityInfo.packageName, this.context.getPackageName());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Kiosk mode (this app alone in the lock-task allowlist) as last set from the CMS (the
     * "cms_kiosk_enabled" setting); off until it has been set.
     */
    public final boolean isKioskEnabled() {
        return this.context.getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE).getBoolean("cms_kiosk_enabled", false);
    }

    /**
     * True while the CMS holds this app as the HOME app (the "cms_set_as_home" setting), so an
     * operator exit does not release it unless forced.
     */
    public final boolean isHomeLocked() {
        return this.context.getSharedPreferences("ElraDexPlayerPrefs", Context.MODE_PRIVATE).getBoolean("cms_set_as_home", false);
    }

    public final boolean isDeviceOwner() {
        try {
            return policyManager().isDeviceOwnerApp(this.context.getPackageName());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Reports false unless the app is device owner; otherwise true as soon as one listed
     * restriction is in effect, and false if none is or if the UserManager query throws.
     */
    public final boolean hasUserRestrictions() {
        if (!isDeviceOwner()) {
            return false;
        }
        try {
            UserManager userManager = (UserManager) this.context.getSystemService(Context.USER_SERVICE);
            List list = userRestrictions;
            if (list == null || !list.isEmpty()) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    if (userManager.hasUserRestriction((String) it.next())) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Returns true once the persistent HOME preference was added or cleared, even if some
     * launchers could not be hidden or restored, since those failures are only logged. Returns
     * false when the app is not device owner or the setup or policy call throws.
     */
    public final boolean setHomeApp(boolean enabled) {
        Exception error;
        if (!isDeviceOwner()) {
            return false;
        }
        try {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
            intentFilter.addCategory(Intent.CATEGORY_HOME);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // The package comes from the running context, while the activity class name is fixed.
            ComponentName homeActivity = new ComponentName(this.context.getPackageName(), "com.elradex.player.MainActivity");
            ComponentName admin = this.adminComponent;
            try {
                if (enabled) {
                    policyManager().addPersistentPreferredActivity(admin, intentFilter, homeActivity);
                    Log.i("PFP-Kiosk", "Set as default home");
                    try {
                        PackageManager packageManager = this.context.getPackageManager();
                        // Queried with no flags, so launchers that are already hidden are not
                        // listed here and are left alone.
                        List homeActivities = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
                        Iterator it = homeActivities.iterator();
                        while (it.hasNext()) {
                            ActivityInfo activityInfo = ((ResolveInfo) it.next()).activityInfo;
                            String packageName = activityInfo != null ? activityInfo.packageName : null;
                            // Skips entries without a package, this app itself and the blocked
                            // system packages.
                            if (packageName != null && !packageName.equals(this.context.getPackageName()) && !blockedPackages.contains(packageName)) {
                                try {
                                    // A failure here is ignored so the launcher is still hidden,
                                    // and each launcher is handled on its own so one failure does
                                    // not stop the rest.
                                    packageManager.clearPackagePreferredActivities(packageName);
                                } catch (Exception ignored) {
                                }
                                try {
                                    boolean hidden = policyManager().setApplicationHidden(admin, packageName, true);
                                    Log.i("PFP-Kiosk", "Hid competing HOME launcher " + packageName + " (ok=" + hidden + ")");
                                } catch (Exception e) {
                                    Log.w("PFP-Kiosk", "setApplicationHidden(" + packageName + ", true) failed: " + e.getMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w("PFP-Kiosk", "F-36 competing-home suppression failed: " + e.getMessage());
                    }
                } else {
                    // Removes every persistent preferred activity this admin set for this package,
                    // which includes the HOME preference added above.
                    policyManager().clearPackagePersistentPreferredActivities(admin, this.context.getPackageName());
                    Log.i("PFP-Kiosk", "Cleared default-home assignment");
                    try {
                        PackageManager packageManager = this.context.getPackageManager();
                        // MATCH_DISABLED_COMPONENTS | MATCH_UNINSTALLED_PACKAGES, so hidden launchers are listed too
                        List<ResolveInfo> homeActivities = packageManager.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DISABLED_COMPONENTS | PackageManager.MATCH_UNINSTALLED_PACKAGES);
                        for (ResolveInfo resolveInfo : homeActivities) {
                            ActivityInfo activityInfo = resolveInfo.activityInfo;
                            String packageName = activityInfo != null ? activityInfo.packageName : null;
                            if (packageName != null && !packageName.equals(this.context.getPackageName()) && !blockedPackages.contains(packageName)) {
                                try {
                                    // Any hidden launcher outside the blocked set is unhidden,
                                    // whether or not this class hid it.
                                    if (policyManager().isApplicationHidden(admin, packageName)) {
                                        boolean restored = policyManager().setApplicationHidden(admin, packageName, false);
                                        Log.i("PFP-Kiosk", "Restored HOME launcher " + packageName + " (ok=" + restored + ")");
                                    }
                                } catch (Exception e) {
                                    Log.w("PFP-Kiosk", "setApplicationHidden(" + packageName + ", false) failed: " + e.getMessage());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.w("PFP-Kiosk", "F-36 competing-home restore failed: " + e.getMessage());
                    }
                }
                // Reached after either branch, whatever happened to the individual launchers.
                return true;
            } catch (Exception e) {
                error = e;
            }
        } catch (Exception e) {
            error = e;
        }
        // The error may come from either catch: the inner one covers the policy calls, and the
        // outer one covers building the filter and component.
        Log.e("PFP-Kiosk", "setHomeApp(" + enabled + ") failed", error);
        return false;
    }
}
