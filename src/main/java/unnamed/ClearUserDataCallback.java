/*
 * Receives the result of a device policy request to clear an app's user data, logs it, and passes
 * it to ResultReporter under the host, request id and operation given at construction.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.util.Log;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class ClearUserDataCallback implements DevicePolicyManager.OnClearApplicationUserDataListener {
    public final AppComponent host;
    public final String requestId;
    public final String operation;

    public ClearUserDataCallback(AppComponent host, String requestId, String operation) {
        this.host = host;
        this.requestId = requestId;
        this.operation = operation;
    }

    @Override
    public void onApplicationUserDataCleared(String packageName, boolean succeeded) {
        Log.i("PFP-AppCmd", "clearApplicationUserData(" + packageName + ") succeeded=" + succeeded);
        // Success is reported as "ok" with no error code, and failure as "error" with
        // "clear_data_failed". The detail map sets completed to true in both cases, because this
        // callback runs once the request has finished.
        ResultReporter.report(
                this.host,
                this.requestId,
                this.operation,
                succeeded ? "ok" : "error",
                succeeded ? null : "clear_data_failed",
                MapsKt.mapOf(new Pair[]{
                        new Pair("packageName", packageName),
                        new Pair("completed", Boolean.TRUE)
                })
        );
    }
}
