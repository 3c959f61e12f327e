/*
 * Wraps one payload and a kind code in a Callable, so a single class can stand for many small
 * jobs: opening a URL stream, reading network state, pinging an HTTP/2 connection, closing
 * resources, running a Callable, Runnable or Worker, or rescheduling WorkManager work. execute
 * switches on kind, casts payload to the type that branch needs, and returns that branch's result,
 * or Unit when the branch produces nothing. A payload of the wrong type for its kind fails with
 * ClassCastException. Any throwable, checked or not, leaves execute as it was thrown.
 */
package unnamed;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;


import androidx.work.Worker;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkManagerImpl;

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

import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import okhttp3.internal.Util;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.Http2Connection;

public final class BackgroundTask implements Callable<Object> {
    /**
     * Picks the branch in execute. Kinds 0, 1, 3, 4, 7, 8, 10, 11, 13 and 15 have their own cases;
     * any other value, such as 2 or 5, takes the Worker branch.
     */
    public final byte kind;
    public final Object payload;

    public BackgroundTask(Object payload, byte kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /** Room's runInTransaction and executors take the task as a Callable. */
    @Override
    public final Object call() {
        return execute();
    }

    public final Object execute() {
        try {
            Unit unit = Unit.INSTANCE;
            switch (kind) {
                case 0:
                    String urlString = (String) payload;
                    // Connect and read timeouts are both 10 seconds. The stream is returned open,
                    // so closing it is up to the caller.
                    URLConnection connection = new URL(urlString).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream stream = connection.getInputStream();
                    // getClass throws NullPointerException if the stream is null, so a null is
                    // never returned.
                    stream.getClass();
                    return stream;
                case 1:
                    return ((NetworkMonitor) payload).isOnline();
                case 3:
                    return (List) payload;
                case 4:
                    Http2Connection session = (Http2Connection) payload;
                    session.getClass();
                    try {
                        // Sends a ping with ack false, DEGRADED_PING as the first payload word and
                        // 0 as the second.
                        session.getWriter().ping(false, Http2Connection.DEGRADED_PING, 0);
                        return unit;
                    } catch (IOException e) {
                        ErrorCode errorCode = ErrorCode.PROTOCOL_ERROR;
                        // A failed ping closes the whole connection, with PROTOCOL_ERROR as both
                        // the connection and the stream error code.
                        session.close$okhttp(errorCode, errorCode, e);
                        return unit;
                    }
                case 7:
                    Util.closeQuietly((Closeable) payload);
                    return unit;
                case 8:
                    // The Closeable is read from the ref's element when the task runs, not when it
                    // is built, so whatever the ref holds at that time is what gets closed.
                    Util.closeQuietly((Closeable) ((Ref.ObjectRef) payload).element);
                    return unit;
                case 10:
                    return ((Callable) payload).call();
                case 11:
                    ((Runnable) payload).run();
                    return unit;
                case 13:
                    return payload;
                case 15:
                    WorkManagerImpl workManager = (WorkManagerImpl) payload;
                    // Cancels every scheduled job, resets the scheduled state and schedules the
                    // eligible work again.
                    workManager.rescheduleEligibleWork();
                    return unit;
                // Every other kind treats payload as a Worker.
                default:
                    return ((Worker) payload).doWork();
            }
        } catch (Throwable thrown) {
            // Exceptions propagate unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged.
        // The RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
