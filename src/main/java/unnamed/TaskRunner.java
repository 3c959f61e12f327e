/*
 * A Runnable whose kind byte selects one of four jobs, each reading its inputs from the four
 * untyped fields in an order fixed per kind. A caller must store values of the types that case
 * casts to, or run fails with ClassCastException. Kind 0 summarizes download states of a key set
 * into status and percent text views. Kind 1 runs a task inside an optional trace section and
 * reports success or failure to a LiveData and a future. Kind 2 reboots the device when it is
 * device owner and reports any failure as a command result. Any other kind cancels a work spec on
 * each scheduler and schedules again.
 */
package unnamed;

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

public final class TaskRunner implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public TaskRunner(Object first, Object second, Object third, Object fourth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    /**
     * Fixes kind 1; tracer is not stored, and label, task, sink and callback fill first to fourth.
     */
    public TaskRunner(Object tracer, String label, Function0 task, MutableLiveData sink, SettableFuture callback) {
        this.kind = 1;
        this.first = label;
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
                TextView percentText = views.percentText;
                TextView statusText = views.statusText;
                MainActivity mainActivity = (MainActivity) this.third;
                Map states = (Map) this.fourth;
                Iterator it = keys.iterator();
                // completed counts done keys, and progress sums 100 per done key plus each
                // in-progress key's percent.
                int completed = 0;
                float progress = 0.0f;
                boolean failed = false;
                while (it.hasNext()) {
                    String key = (String) it.next();
                    DownloadState state = (DownloadState) states.get(key);
                    // A key counts as done when its state is Completed, or when it has no
                    // cancelled or in-progress state and storage already holds it. Each done key
                    // adds 100 to the progress sum.
                    if (!(state instanceof Completed)) {
                        // A failed key only raises failed and adds nothing to progress.
                        if (state instanceof Failed) {
                            failed = true;
                            continue;
                        }
                        if (state instanceof InProgress) {
                            progress += ((InProgress) state).progressPercent;
                            continue;
                        }
                        StorageManager storageManager = mainActivity.storageManager;
                        // An unset storageManager throws rather than counting the key.
                        if (storageManager == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("storageManager");
                            throw null;
                        }
                        // With no state and not stored, the key contributes zero.
                        if (!storageManager.isDownloaded(key)) {
                            continue;
                        }
                    }
                    completed++;
                    progress += 100.0f;
                }
                // Done wins only when every key is done, so any failed key falls through to the
                // failure branch, which leaves the percent text unchanged.
                if (completed == keys.size()) {
                    statusText.setText(mainActivity.getString(R.string.download_status_done));
                    statusText.setTextColor(mainActivity.getColor(android.R.color.holo_green_light));
                    percentText.setText(mainActivity.getString(R.string.download_percent_100));
                } else if (failed) {
                    statusText.setText(mainActivity.getString(R.string.download_status_failed));
                    statusText.setTextColor(mainActivity.getColor(R.color.dark_red_error));
                } else {
                    // Example: keys that are Completed, InProgress at 50, and unstored with no
                    // state give completed 1, progress 150, and percent (int)(150/3) = 50. An
                    // empty key set never reaches here, since 0 == 0 takes the done branch.
                    int percent = (int) (progress / keys.size());
                    statusText.setText(mainActivity.getString(R.string.download_status_downloading));
                    percentText.setText(mainActivity.getString(R.string.download_percent_value, percent));
                }
                return;
            }
            case 1: {
                // Tracing is read once, so the begin and end section calls stay paired even if it
                // changes during the task.
                boolean isEnabled = Trace.isEnabled();
                try {
                    if (isEnabled) {
                        String label = (String) this.first;
                        Trace.beginSection(label);
                    }
                    // Any Throwable from the task, Errors included, is reported as a failure state
                    // and a future exception instead of propagating.
                    try {
                        ((Function0) this.second).invoke();
                        // The same success state is posted to the LiveData and completes the
                        // future.
                        Operation.State.SUCCESS success = Operation.SUCCESS;
                        ((MutableLiveData) this.third).postValue(success);
                        ((SettableFuture) this.fourth).set(success);
                    } catch (Throwable error) {
                        ((MutableLiveData) this.third).postValue(new Operation.State.FAILURE(error));
                        ((SettableFuture) this.fourth).setException(error);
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
                DevicePolicyHelper devicePolicyHelper = handler.host.activity.devicePolicyHelper;
                if (devicePolicyHelper == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("devicePolicyHelper");
                    throw null;
                }
                Object outcome;
                // Without device ownership, no reboot is attempted.
                if (!devicePolicyHelper.isDeviceOwner()) {
                    outcome = notOwner;
                } else {
                    try {
                        devicePolicyHelper.devicePolicyManager().reboot(devicePolicyHelper.adminComponent);
                        Log.i("PFP-System", "Reboot issued (reason=" + reason + ")");
                        outcome = done;
                    } catch (Exception e) {
                        Log.e("PFP-System", "Reboot failed", e);
                        // A null exception message is replaced by reboot_failed, so the error
                        // value always has text.
                        String message = e.getMessage();
                        if (message == null) {
                            message = "reboot_failed";
                        }
                        outcome = new ErrorValue(message);
                    }
                }
                // Success sends no result; not-owner and error outcomes send an error result
                // carrying not_owner or the error message.
                if (!outcome.equals(done)) {
                    if (outcome.equals(notOwner)) {
                        CommandHandler.sendCommandResultWithDefaults(handler, commandId, commandType, "error", "not_owner", null, 48);
                    } else {
                        if (!(outcome instanceof ErrorValue)) {
                            // Only reached if outcome is none of the three values assigned above.
                            throw new NoWhenBranchMatchedException();
                        }
                        CommandHandler.sendCommandResultWithDefaults(handler, commandId, commandType, "error", ((ErrorValue) outcome).message, null, 48);
                    }
                }
                return;
            }
            default: {
                List schedulers = (List) this.first;
                WorkGenerationalId id = (WorkGenerationalId) this.second;
                Configuration config = (Configuration) this.third;
                WorkDatabase workDatabase = (WorkDatabase) this.fourth;
                // Every scheduler cancels the work spec before Schedulers.schedule runs once with
                // the whole list.
                for (Scheduler scheduler : (List<Scheduler>) schedulers) {
                    scheduler.cancel(id.getWorkSpecId());
                }
                Schedulers.schedule(config, workDatabase, schedulers);
                return;
            }
        }
    }
}
