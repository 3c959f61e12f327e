package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.impl.WorkDatabase;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Runs one action chosen by kind on payload; payload must have the type that kind expects or the
 * cast throws ClassCastException.
 */
public final class BackgroundTask implements Thunk {
    public final byte kind;
    public final Object payload;

    public BackgroundTask(Object payload, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object execute() {
        try {
            UnitResult unit = UnitResult.INSTANCE;
            Object obj = payload;
            boolean defaultResult = true;
            switch (kind) {
                case 0:
                    String urlString = (String) obj;
                    URLConnection connection = new URL(urlString).openConnection();
                    // Connect and read each time out after 10 seconds; the caller receives the
                    // open stream and must close it.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream stream = connection.getInputStream();
                    // getClass() serves as a null check, so a null stream throws here.
                    stream.getClass();
                    return stream;
                case 1:
                    return ((NetworkMonitor) obj).isOnline();
                case 2:
                    OpenHelperSpec spec = (OpenHelperSpec) obj;
                    Context context = spec.context;
                    String dbName = spec.name;
                    SQLiteOpenHelper helper;
                    // Only a non-null name with useNoBackupDirectory set is placed under the
                    // no-backup directory; a null name is passed through as is.
                    if (dbName == null || !spec.useNoBackupDirectory) {
                        helper = new PlatformOpenHelper(context, spec.name, new CallbackSwitch((byte) 24), spec.callback, spec.allowDataLossOnRecovery);
                    } else {
                        File file = new File(Objects.requireNonNull(context.getNoBackupFilesDir()), dbName);
                        helper = new PlatformOpenHelper(context, file.getAbsolutePath(), new CallbackSwitch((byte) 24), spec.callback, spec.allowDataLossOnRecovery);
                    }
                    helper.setWriteAheadLoggingEnabled(spec.writeAheadLoggingEnabled);
                    return helper;
                case 3:
                    return (List) obj;
                case 4:
                    Http2Session session = (Http2Session) obj;
                    session.getClass();
                    try {
                        // A failed ping fails the connection with PROTOCOL_ERROR as both codes;
                        // unit is returned either way.
                        session.writer.ping(2, 0, false);
                        return unit;
                    } catch (IOException e) {
                        Http2ErrorCode errorCode = Http2ErrorCode.PROTOCOL_ERROR;
                        session.failConnection(errorCode, errorCode, e);
                        return unit;
                    }
                case 5:
                    DatabaseHandle handle = ((DatabaseOwner) obj).database;
                    // False only when the handle is open and not inside a transaction; otherwise
                    // true.
                    return (handle.isOpen() && !handle.inTransaction()) ? false : defaultResult;
                case 6:
                    OpenRequest request = (OpenRequest) obj;
                    FlowSource source = request.source;
                    String name = request.fileName;
                    name.getClass();
                    SupportOpenHelper openHelper = (SupportOpenHelper) source.delegate;
                    String databaseName = openHelper.getDatabaseName();
                    DriverConnection driverConnection = null;
                    // A null configured name means in-memory, so only ":memory:" is accepted.
                    // Otherwise names must match exactly or after both pass through StringUtils.c0
                    // with '/'.
                    if (databaseName == null) {
                        if (!name.equals(":memory:")) {
                            Body.fail(TextUtil.concat("This driver is configured to open an in-memory database but a file-based named '", name, "' was requested."));
                            return null;
                        }
                    } else if (!databaseName.equals(name) && !StringUtils.c0(databaseName, '/', databaseName).equals(StringUtils.c0(name, '/', name))) {
                        ErrorReporter.fail("This driver is configured to open a database named '", openHelper.getDatabaseName(), "' but '", name, "' was requested.");
                        return null;
                    }
                    driverConnection = new DriverConnection(openHelper.writableDatabase());
                    return driverConnection;
                case 7:
                    IoUtil.closeQuietly((ResourceHandle) obj);
                    return unit;
                case 8:
                    IoUtil.closeQuietly((Closeable) ((Ref) obj).f);
                    return unit;
                case 9:
                    CancellableCall call = ((CallHolder) obj).call;
                    call.getClass();
                    call.cancel();
                    return unit;
                case 10:
                    return ((Callable) obj).call();
                case 11:
                    ((Runnable) obj).run();
                    return unit;
                case 12:
                    LifecycleSource owner = (ServiceComponent) obj;
                    owner.getLifecycle().addObserver(new ObserverCallback(owner, (byte) 0));
                    return unit;
                case 13:
                    return (CachedValue) obj;
                case 14:
                    WorkTasks.process((WorkItem) obj);
                    return unit;
                case 15:
                    WorkManagerState workManager = (WorkManagerState) obj;
                    WorkDatabase workDatabase = workManager.workDatabase;
                    Context context2 = workManager.context;
                    String tag = JobSchedulerHelper.TAG;
                    // On API 34 and above, every job is also cancelled through JobSchedulers
                    // before the per-ID cancellation below.
                    if (Build.VERSION.SDK_INT >= 34) {
                        JobSchedulers.from(context2).cancelAll();
                    }
                    JobScheduler jobScheduler = (JobScheduler) context2.getSystemService("jobscheduler");
                    ArrayList pendingJobs = JobSchedulerHelper.getPendingJobs(context2, jobScheduler);
                    if (pendingJobs != null && !pendingJobs.isEmpty()) {
                        Iterator it = pendingJobs.iterator();
                        while (it.hasNext()) {
                            JobSchedulerHelper.cancelJobById(jobScheduler, ((JobInfo) it.next()).getId());
                        }
                    }
                    ((Number) Channels.w(workDatabase.v().a, false, true, new SuspendBlock((byte) 21))).intValue();
                    // Rescheduling comes after all cancellation, so the new jobs are not cancelled
                    // by the steps above.
                    SchedulerHelper.schedule(workManager.configuration, workDatabase, workManager.schedulers);
                    return unit;
                // Every kind outside 0–14 treats payload as a Worker.
                default:
                    return ((Worker) obj).g();
            }
        } catch (Throwable thrown) {
            // Checked exceptions propagate unwrapped even though execute() declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
