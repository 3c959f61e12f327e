package unnamed;

import android.graphics.Typeface;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elradex.player.R;

import java.util.concurrent.ExecutionException;

public final class TaskRunnable implements Runnable {
    public final Object argument;
    public final byte kind;
    public Object target;

    public TaskRunnable(Object obj, Object obj2, byte b) {
        this.kind = b;
        this.target = obj;
        this.argument = obj2;
    }

    private final void runAndRelease() {
        try {
            ((Runnable) this.argument).run();
        } finally {
            synchronized (((SerialTaskQueue) this.target).lock) {
                ((SerialTaskQueue) this.target).scheduleNext();
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                PlaceholderCallback callback = (PlaceholderCallback) this.argument;
                ViewFuture future = (ViewFuture) this.target;
                Object result;
                try {
                    result = Objects2.getDone(future);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                    return;
                } catch (Throwable th) {
                    callback.onFailure(th);
                    return;
                }
                View view = (View) result;
                ViewGroup viewGroup = (ViewGroup) callback.parent;
                View view2 = (View) callback.placeholder;
                ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
                if (layoutParams != null) {
                    view.setId(R.id.exo_media_route_button_placeholder);
                    view.setLayoutParams(layoutParams);
                    int indexOfChild = viewGroup.indexOfChild(view2);
                    viewGroup.removeView(view2);
                    viewGroup.addView(view, indexOfChild);
                    view.setVisibility(0);
                    ((RouteButtonOwner) callback.state).routeCallback.bindView(view, true);
                    return;
                }
                Body.log("The media route button placeholder missing layout params.");
                return;
            }
            case 1: {
                OverflowPopup popup = (OverflowPopup) this.target;
                OverflowPresenter presenter = (OverflowPresenter) this.argument;
                MenuModel menu = presenter.menu;
                if (menu != null) {
                    MenuCallback menuCallback = menu.callback;
                    if (menuCallback != null) {
                        menuCallback.onModeChanged(menu);
                    }
                }
                View view3 = (View) presenter.menuView;
                if (view3 != null && view3.getWindowToken() != null) {
                    if (popup.isShowing()) {
                        presenter.overflowPopup = popup;
                    } else if (popup.anchor != null) {
                        popup.show(0, 0, false, false);
                        presenter.overflowPopup = popup;
                    }
                }
                presenter.pendingOpen = null;
                return;
            }
            case 2: {
                FontLoadCallback fontCallback = (FontLoadCallback) this.target;
                Typeface typeface = (Typeface) this.argument;
                TypefaceReceiver receiver = (TypefaceReceiver) fontCallback.receiver;
                if (receiver != null) {
                    receiver.applyTypeface(typeface);
                    return;
                }
                return;
            }
            case 3: {
                Logger2 logger = Logger2.get();
                String tag = DelayedScheduler.TAG;
                WorkRecord record = (WorkRecord) this.target;
                logger.debug(tag, "Scheduling work " + record.id);
                ((DelayedScheduler) this.argument).scheduler.schedule(record);
                return;
            }
            case 4: {
                StartupTracker tracker = StartupTracker.getInstance();
                mt1.c();
                tracker.firstDrawSeen.set(true);
                ((FirstDrawListener) this.argument).state.drawn = true;
                ((FirstDrawListener) this.argument).view.getViewTreeObserver().removeOnDrawListener((FirstDrawListener) this.target);
                ((FirstDrawListener) this.argument).state.pending.clear();
                return;
            }
            case 5:
                if (((ThreadFactoryConfig) this.argument).preventNetworkOperations) {
                    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyDeath().build());
                }
                try {
                    ((Runnable) this.target).run();
                    return;
                } catch (Throwable th2) {
                    if (Log.isLoggable("GlideExecutor", 6)) {
                        Log.e("GlideExecutor", "Request threw uncaught throwable", th2);
                        return;
                    }
                    return;
                }
            case 6:
                PermissionUtils.intercepted((ContinuationRef) this.target).resumeWith(eb1.h((Throwable) this.argument));
                return;
            case 7: {
                int i = 0;
                try {
                    while (true) {
                        try {
                            ((Runnable) this.target).run();
                        } catch (Throwable th3) {
                            DownloadResult.handleException(EmptyContext.INSTANCE, th3);
                        }
                        Runnable next = ((LimitedWorkerDispatcher) this.argument).nextTask();
                        if (next == null) {
                            return;
                        }
                        this.target = next;
                        i++;
                        // Yield the worker back to the underlying dispatcher after a batch of tasks
                        if (i >= 16) {
                            LimitedWorkerDispatcher limited = (LimitedWorkerDispatcher) this.argument;
                            if (GeneralHelpers.shouldDispatch(limited.dispatcher, limited)) {
                                GeneralHelpers.dispatchGuarded(limited.dispatcher, limited, this);
                                return;
                            }
                        }
                    }
                } catch (Throwable th) {
                    LimitedWorkerDispatcher limited = (LimitedWorkerDispatcher) this.argument;
                    synchronized (limited.workerLock) {
                        LimitedWorkerDispatcher.RUNNING_WORKERS.decrementAndGet(limited);
                    }
                    throw th;
                }
            }
            case 8:
                ((ValueConsumer) this.target).accept(this.argument);
                return;
            case 9:
                ((vg) this.argument).E((ExecutorDispatcher) this.target);
                return;
            case 10:
                runAndRelease();
                return;
            default: {
                WorkStore store = ((ConstraintsScheduler) this.argument).runtime.workStore;
                String workId = (String) this.target;
                WorkRecord spec;
                Object obj = store.lock;
                synchronized (obj) {
                    WorkEntry entry = store.findById(workId);
                    if (entry != null) {
                        spec = entry.spec;
                    } else {
                        spec = null;
                    }
                }
                if (spec != null && !Objects2.areEqual(WorkConstraints.NONE, spec.constraints)) {
                    Object obj2 = ((ConstraintsScheduler) this.argument).lock;
                    ConstraintsScheduler scheduler = (ConstraintsScheduler) this.argument;
                    synchronized (obj2) {
                        scheduler.trackedSpecs.put(ba0.k(spec), spec);
                        ConstraintsScheduler scheduler2 = (ConstraintsScheduler) this.argument;
                        scheduler2.trackingJobs.put(ba0.k(spec), ConstraintsListeners.listen(scheduler2.constraintsTracker, spec, (DispatcherHandle) scheduler.taskExecutor.dispatcher, (ConstraintsScheduler) this.argument));
                    }
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0:
                PlaceholderCallback helper = new PlaceholderCallback(TaskRunnable.class.getSimpleName(), (byte) 27);
                PlaceholderCallback callback = (PlaceholderCallback) this.argument;
                ValueHolder holder = new ValueHolder((byte) 8, false);
                ((ValueHolder) helper.state).next = holder;
                helper.state = holder;
                holder.value = callback;
                return helper.toString();
            default:
                return super.toString();
        }
    }

    public TaskRunnable(Object obj, Object obj2, byte b, boolean z) {
        this.kind = b;
        this.argument = obj;
        this.target = obj2;
    }
}
