/*
 * Runs one of several fixed UI and state actions against a MainActivity, chosen by actionId when
 * the task runs. Coroutine machinery calls create to get a fresh instance bound to a continuation,
 * then calls invokeSuspend with the result to resume with; invoke does both steps itself. Each
 * action first rethrows a failed input result and then reads and updates the activity's fields. In
 * most actions, a required activity field that is null stops the action by throwing an
 * uninitialized-property exception.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elradex.player.MainActivity;
import com.elradex.player.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/**
 * Holds ten UI actions on MainActivity selected by actionId. Id 9 and any unknown id share the
 * default branch.
 * <p>
 * It is a suspend lambda of type {@code suspend CoroutineScope.() -> Unit}: Java passes it as a
 * {@code Function2} (scope, continuation); Kotlin passes it to {@code withContext} through the
 * {@code Function1} form, which Kotlin converts to a suspend function.
 */
public final class MainActivityTask extends SuspendLambda implements Function2<Object, Object, Object>, Function1<CoroutineScope, Object> {
    /**
     * The activity that all actions read and change; every copy made through create shares it.
     */
    public final MainActivity activity;
    /**
     * Selects the action. create carries it to each copy and maps any id below 0 or above 8 to 9.
     */
    public final byte actionId;

    public MainActivityTask(MainActivity activity, Continuation cont, byte actionId) {
        // Arity 2 matches the scope and continuation parameters of the suspend lambda.
        super(2, cont);
        this.actionId = actionId;
        this.activity = activity;
    }

    public MainActivityTask(MainActivity activity, byte actionId) {
        this(activity, null, actionId);
    }

    @Override
    public final Object invoke(CoroutineScope scope) {
        // The actions never suspend, so the body runs to its end here.
        invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Every id takes the same path: a fresh copy bound to the given continuation runs the
        // action with Unit as its input, which throwOnFailure accepts.
        switch (actionId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            default:
                MainActivityTask task = (MainActivityTask) this.create(scope, (Continuation) continuation);
                task.invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    @Override
    public final Continuation create(Object receiver, Continuation cont) {
        // Rebuilds the task with the same activity and id. The default arm gives id 9, which
        // invokeSuspend also routes to the default toggle, so unknown ids keep the same behavior.
        switch (actionId) {
            case 0:  return new MainActivityTask(activity, cont, (byte)0);
            case 1:  return new MainActivityTask(activity, cont, (byte)1);
            case 2:  return new MainActivityTask(activity, cont, (byte)2);
            case 3:  return new MainActivityTask(activity, cont, (byte)3);
            case 4:  return new MainActivityTask(activity, cont, (byte)4);
            case 5:  return new MainActivityTask(activity, cont, (byte)5);
            case 6:  return new MainActivityTask(activity, cont, (byte)6);
            case 7:  return new MainActivityTask(activity, cont, (byte)7);
            case 8:  return new MainActivityTask(activity, cont, (byte)8);
            default: return new MainActivityTask(activity, cont, (byte)9);
        }
    }

    @Override
    public final Object invokeSuspend(Object input) {
        switch (actionId) {
            case 0: {
                // A failed Result passed in as input is rethrown here, before any change to the
                // activity.
                ResultKt.throwOnFailure(input);
                activity.contentSwapPending = false;
                break;
            }
            case 1: {
                ResultKt.throwOnFailure(input);
                activity.resetPlayback();
                activity.playlistItems = EmptyList.INSTANCE;
                // Only this action resets the index to 0; actions 6 and 7 leave currentIndex as it
                // was.
                activity.currentIndex = 0;
                activity.showPairingScreen(null, null);
                break;
            }
            case 2: {
                ResultKt.throwOnFailure(input);
                activity.resetPlayback();
                activity.playlistItems = EmptyList.INSTANCE;
                activity.currentPlaylist = null;
                // Playback and playlist are cleared before the null checks, so a missing view or
                // store leaves those changes applied but skips clearing the saved state.
                View progressView = activity.downloadProgressView;
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                    PlaylistStore persistenceManager = activity.persistenceManager;
                    if (persistenceManager != null) {
                        persistenceManager.clearSavedState();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("persistenceManager");
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("downloadProgressView");
                }
                break;
            }
            case 3: {
                ResultKt.throwOnFailure(input);
                activity.resetPlayback();
                activity.playlistItems = EmptyList.INSTANCE;
                activity.transitionController.reset();
                // The views are checked in order, and each is changed before the next is checked,
                // so the first null one throws after the earlier visibility changes have already
                // taken effect.
                View pairingView = activity.pairingView;
                if (pairingView != null) {
                    pairingView.setVisibility(View.GONE);
                    View playerContainer = activity.playerContainer;
                    if (playerContainer != null) {
                        playerContainer.setVisibility(View.GONE);
                        View loadingBar = activity.loadingBar;
                        if (loadingBar != null) {
                            loadingBar.setVisibility(View.GONE);
                            View progressView = activity.downloadProgressView;
                            if (progressView != null) {
                                progressView.setVisibility(View.VISIBLE);
                                TextView statusText = activity.downloadMainStatusText;
                                if (statusText != null) {
                                    // The status text shows the download_overlay_checking string,
                                    // and the exit button is raised above the now-visible progress
                                    // overlay.
                                    statusText.setText(activity.getString(R.string.download_overlay_checking));
                                    View exitButton = activity.exitButton;
                                    if (exitButton != null) {
                                        exitButton.bringToFront();
                                        break;
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("exitButton");
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("downloadMainStatusText");
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("downloadProgressView");
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("loadingBar");
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("playerContainer");
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("pairingView");
                }
                break;
            }
            case 4: {
                ResultKt.throwOnFailure(input);
                SharedPreferences prefs = activity.prefs;
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.remove("localPlaylist");
                    // apply writes the removal to disk in the background, so the pairing screen is
                    // shown without waiting for it.
                    editor.apply();
                    activity.showPairingScreen(null, null);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                }
                break;
            }
            case 5: {
                ResultKt.throwOnFailure(input);
                // The catch takes in the uninitialized-property exception as well as any Exception
                // from cancelAll, so a missing download manager is silently skipped.
                try {
                    DownloadManager downloadManager = activity.downloadManager;
                    if (downloadManager != null) {
                        downloadManager.cancelAll();
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("downloadManager");
                    }
                } catch (Exception ignored) {
                    // suppress
                }
                break;
            }
            case 6: {
                ResultKt.throwOnFailure(input);
                // Actions 6 and 7 run the same steps.
                activity.resetPlayback();
                activity.playlistItems = EmptyList.INSTANCE;
                activity.showPairingScreen(null, null);
                break;
            }
            case 7: {
                ResultKt.throwOnFailure(input);
                activity.resetPlayback();
                activity.playlistItems = EmptyList.INSTANCE;
                activity.showPairingScreen(null, null);
                break;
            }
            case 8: {
                ResultKt.throwOnFailure(input);
                // The indicator is updated before prefs is checked, so it changes even when prefs
                // is missing.
                activity.updateOfflineIndicator();
                SharedPreferences prefs = activity.prefs;
                if (prefs != null) {
                    // Only a paired device acts further. Online, it starts registration and
                    // refreshes the current app; offline, it cancels any pairing job and clears
                    // the reference.
                    if (prefs.getBoolean("isPaired", false)) {
                        if (activity.isOnline) {
                            activity.startRegistration();
                            activity.refreshCurrentApp();
                        } else {
                            Job pairingJob = activity.pairingJob;
                            if (pairingJob != null) {
                                pairingJob.cancel(null);
                            }
                            // The field ends up null after this branch whether or not a job
                            // existed.
                            activity.pairingJob = null;
                        }
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                }
                break;
            }
            default: {
                ResultKt.throwOnFailure(input);
                ImageView offlineIndicator = activity.offlineIndicator;
                if (offlineIndicator != null) {
                    int vis = offlineIndicator.getVisibility();
                    // Flips between VISIBLE and INVISIBLE; any other state, such as GONE, becomes
                    // VISIBLE. INVISIBLE keeps the view's layout space.
                    offlineIndicator.setVisibility((vis == View.VISIBLE) ? View.INVISIBLE : View.VISIBLE);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("offlineIndicator");
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
