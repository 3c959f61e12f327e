package unnamed;

import android.content.ComponentName;
import android.util.Log;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.tracing.Trace;
import androidx.work.Configuration;
import androidx.work.Operation;
import androidx.work.impl.Scheduler;
import androidx.work.impl.Schedulers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.futures.SettableFuture;

import com.elradex.player.MainActivity;
import com.elradex.player.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * One Runnable for four jobs chosen by kind. The four object slots mean different things per kind,
 * so each case casts them to its own types.
 */
public final class TaskRunner implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public TaskRunner(Object obj, Object obj2, Object obj3, Object obj4, byte kind) {
        this.kind = kind;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    /**
     * The tracer is not stored; this constructor always builds kind 1.
     */
    public TaskRunner(Object tracer, String str, Function0 task, MutableLiveData sink, SettableFuture callback) {
        this.kind = 1;
        this.first = str;
        this.second = task;
        this.third = sink;
        this.fourth = callback;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Set keys = (Set) this.first;
                DownloadRowViews views = (DownloadRowViews) this.second;
                TextView textView2 = views.percentText;
                TextView textView = views.statusText;
                MainActivity mainActivity = (MainActivity) this.third;
                Map map = (Map) this.fourth;
                Iterator it = keys.iterator();
                int completed = 0;
                float progress = 0.0f;
                boolean failed = false;
                while (it.hasNext()) {
                    String key = (String) it.next();
                    DownloadState state = (DownloadState) map.get(key);
                    // A key counts as done when its state is Completed, or when it has no
                    // cancelled or in-progress state and storage already holds it. Each done key
                    // adds 100 to the progress sum.
                    if (!(state instanceof Completed)) {
                        if (state instanceof Failed) {
                            failed = true;
                            continue;
                        }
                        if (state instanceof InProgress) {
                            progress += ((InProgress) state).progressPercent;
                            continue;
                        }
                        // Only reached for null or other states; a missing storage manager throws.
                        StorageManager storageManager = mainActivity.storageManager;
                        if (storageManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("storageManager");
                            throw null;
                        }
                        if (!storageManager.isDownloaded(key)) {
                            continue;
                        }
                    }
                    completed++;
                    progress += 100.0f;
                }
                // Done only when every key completed. An empty key set also counts as done, which
                // keeps the division below from seeing zero.
                if (completed == keys.size()) {
                    textView.setText(mainActivity.getString(R.string.download_status_done));
                    textView.setTextColor(mainActivity.getColor(android.R.color.holo_green_light));
                    textView2.setText(mainActivity.getString(R.string.download_percent_100));
                } else if (failed) {
                    textView.setText(mainActivity.getString(R.string.download_status_failed));
                    textView.setTextColor(mainActivity.getColor(R.color.dark_red_error));
                } else {
                    Object[] objArr = new Object[1];
                    // Average over all keys, e.g. three keys at 100, 50 and 0 give 150 / 3 = 50.
                    // The cast truncates toward zero.
                    int percent = (int) (progress / keys.size());
                    textView.setText(mainActivity.getString(R.string.download_status_downloading));
                    objArr[0] = percent;
                    textView2.setText(mainActivity.getString(R.string.download_percent_value, objArr));
                }
                return;
            }
            case 1: {
                // Read once so begin and end stay paired even if tracing is toggled while the task
                // runs.
                boolean isEnabled = Trace.isEnabled();
                try {
                    if (isEnabled) {
                        String str = (String) this.first;
                        Trace.beginSection(str);
                    }
                    // Sink and callback get the same outcome; any Throwable from the task becomes
                    // an error for both.
                    try {
                        ((Function0) this.second).invoke();
                        Operation.State.SUCCESS success = Operation.SUCCESS;
                        ((MutableLiveData) this.third).postValue(success);
                        ((SettableFuture) this.fourth).set(success);
                    } catch (Throwable th) {
                        ((MutableLiveData) this.third).postValue(new Operation.State.FAILURE(th));
                        ((SettableFuture) this.fourth).setException(th);
                    }
                    return;
                } finally {
                    if (isEnabled) {
                        Trace.endSection();
                    }
                }
            }
            case 2: {
                CommandHandler handler = (CommandHandler) this.first;
                String reason = (String) this.second;
                String commandId = (String) this.third;
                String commandType = (String) this.fourth;
                SimpleState done = SimpleState.DONE;
                SimpleState notOwner = SimpleState.NOT_OWNER;
                DevicePolicyHelper systemController = handler.host.activity.devicePolicyHelper;
                if (systemController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("devicePolicyHelper");
                    throw null;
                }
                Object obj;
                // A reboot is attempted only as device owner; otherwise a not_owner error is
                // reported.
                if (!systemController.isDeviceOwner()) {
                    obj = notOwner;
                } else {
                    try {
                        systemController.devicePolicyManager().reboot((ComponentName) systemController.adminComponent);
                        Log.i("PFP-System", "Reboot issued (reason=" + reason + ")");
                        obj = done;
                    } catch (Exception e2) {
                        Log.e("PFP-System", "Reboot failed", e2);
                        String message = e2.getMessage();
                        // An exception without a message reports the fixed reason reboot_failed.
                        if (message == null) {
                            message = "reboot_failed";
                        }
                        obj = new ErrorValue(message);
                    }
                }
                // Success sends nothing here; only failures produce a command result.
                if (!obj.equals(done)) {
                    if (obj.equals(notOwner)) {
                        CommandHandler.sendCommandResultWithDefaults(handler, commandId, commandType, "error", "not_owner", null, 48);
                    } else {
                        if (!(obj instanceof ErrorValue)) {
                            throw new NoWhenBranchMatchedException();
                        }
                        CommandHandler.sendCommandResultWithDefaults(handler, commandId, commandType, "error", ((ErrorValue) obj).message, null, 48);
                    }
                }
                return;
            }
            default: {
                List list = (List) this.first;
                WorkGenerationalId event = (WorkGenerationalId) this.second;
                Configuration config = (Configuration) this.third;
                WorkDatabase workDatabase = (WorkDatabase) this.fourth;
                // Every scheduler cancels the work spec first, then all of them are scheduled
                // again from the database.
                for (Scheduler scheduler : (List<Scheduler>) list) {
                    scheduler.cancel(event.getWorkSpecId());
                }
                Schedulers.schedule(config, workDatabase, list);
                return;
            }
        }
    }
}
