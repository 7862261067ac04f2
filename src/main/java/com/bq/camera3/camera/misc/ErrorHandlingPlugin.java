/*
 * Turns error states from the camera, session, video and storage stores into user-facing
 * reactions: a blocking dialog, a toast, a camera reopen and a handled crash report. onCreate
 * installs a process-wide uncaught-exception handler and subscribes to each store's flowable
 * through track, mapping state to a status and applying distinctUntilChanged so each handler fires
 * once per entry into an error status. Only one dialog is shown at a time through the shared
 * dialog field, and its confirm action runs when it is dismissed. onDestroy restores the previous
 * exception handler and closes any open dialog.
 */
package com.bq.camera3.camera.misc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.ReopenCameraAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.storage.RefreshStorageStatusAction;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.common.log.crashreporting.CrashReportingStore;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.ValueConsumer;
import com.infinix.bqcamera.R;

import timber.log.Timber;

public class ErrorHandlingPlugin extends SimplePlugin {

    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final VideoStore videoStore;
    private final StorageStore storageStore;
    /**
     * Read once in the constructor; only buildErrorCode uses it, to pick which camera error code
     * to show.
     */
    private final com.bq.camera3.config.DeviceConfig deviceConfiguration;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    private CrashReportingStore crashReportingStore;
    /**
     * Dialog currently on screen, or null; showDialog refuses to open a second one while this is
     * set, and both the dismiss listener and onDestroy clear it.
     */
    private Dialog dialog;
    /**
     * Handler that was installed before onCreate replaced it; the replacement delegates to it, and
     * onDestroy puts it back.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    ErrorHandlingPlugin(CameraStore cameraStore, SessionStore sessionStore, VideoStore videoStore,
                        StorageStore storageStore, CrashReportingStore crashReportingStore,
                        RootViewControllerPlugin rootViewControllerPlugin) {
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.videoStore = videoStore;
        this.storageStore = storageStore;
        this.crashReportingStore = crashReportingStore;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        deviceConfiguration = DeviceUtils.getDeviceProfile();
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);

        // Saved before replacing so every crash still reaches the previous handler after the crash
        // job is scheduled.
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Timber.tag("Fatal")
                    .d(throwable, "PID: %d, TID: %d, Thread name: %s", Process.myPid(), thread.getId(),
                            thread.getName());
            // Scheduled before delegating, because the default handler normally ends the process.
            crashReportingStore.scheduleCrashJob(CrashType.UNHANDLED);
            defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);
        });

        // distinctUntilChanged sits before the filter, so the dialog appears once per transition
        // into ERROR: statuses OPENED, ERROR, ERROR, OPENED, ERROR give two dialogs, not three.
        track(cameraStore.flowable()
                .map((Function<CameraState, CameraState.CameraStatus>) state -> state.status)
                .distinctUntilChanged()
                .filter((Predicate<CameraState.CameraStatus>) status -> status == CameraState.CameraStatus.ERROR)
                .subscribe((Consumer<CameraState.CameraStatus>) s -> {
                    // The reopen runs from the dialog's dismiss listener, so the camera is
                    // reopened only after the user confirms.
                    showDialog(
                            activity.getString(R.string.dialog_error_title),
                            activity.getString(R.string.camera_error),
                            activity.getString(R.string.dialog_error_reopen),
                            () -> dispatcher.dispatch(new ReopenCameraAction()));
                    dispatcher.dispatchOnUi(new SendCrashReportAction(CrashType.HANDLED));
                }));

        // Same pattern for NOT_FOUND, but the only way out is finishing the activity; no reopen is
        // offered.
        track(cameraStore.flowable()
                .map((Function<CameraState, CameraState.CameraStatus>) state -> state.status)
                .distinctUntilChanged()
                .filter((Predicate<CameraState.CameraStatus>) status -> status == CameraState.CameraStatus.NOT_FOUND)
                .subscribe((Consumer<CameraState.CameraStatus>) s -> {
                    // The code embedded in the message depends on the device profile; see
                    // buildErrorCode.
                    final String errorCode = buildErrorCode();

                    showDialog(
                            activity.getString(R.string.dialog_error_title),
                            activity.getString(R.string.dialog_error_camera_module,
                                    activity.getString(R.string.brand),
                                    activity.getString(R.string.send_logs_to_email), errorCode),
                            activity.getString(R.string.dialog_general_accept),
                            activity::finish);
                    dispatcher.dispatchOnUi(new SendCrashReportAction(CrashType.HANDLED));
                }));

        // State is mapped to a status and error pair; android.util.Pair compares both members, so
        // a new error object while already in ERROR passes distinctUntilChanged and reaches the
        // handler again.
        track(videoStore.flowable()
                .map((Function<VideoState, Pair>) state -> new Pair<>(state.videoStatus, state.error))
                .distinctUntilChanged()
                .filter((Predicate<Pair>) objects -> objects.first == VideoState.VideoStatus.ERROR)
                .subscribe((Consumer<Pair>) objects -> {
                    // Only a throwable whose message contains that code gets a short toast and an
                    // immediate reopen, with no dialog and no crash report.
                    if (objects.second != null &&
                            ((Throwable) objects.second).getMessage() != null &&
                            ((Throwable) objects.second).getMessage().contains("268435556")) {
                        showToast(
                                activity.getResources().getString(R.string.media_recorder_already_in_use));
                        dispatcher.dispatchOnUi(new ReopenCameraAction());
                    } else {
                        // consume other possible errors
                        final String message = objects.second != null ?
                                ((Throwable) objects.second).getMessage() : null;
                        // A null or empty message falls back to a fixed text, so the dialog's
                        // second line is never blank.
                        final String finalMessage = TextUtils.isEmpty(message) ?
                                "Unknown Error" :
                                message;
                        showDialog(
                                activity.getString(R.string.dialog_error_title),
                                activity.getString(R.string.media_recorder_error) + "\n" + finalMessage,
                                activity.getString(R.string.dialog_error_reopen),
                                () -> dispatcher.dispatch(new ReopenCameraAction()));
                    }
                }));

        // Session errors show no UI: the camera is reopened at once and a handled crash report is
        // sent.
        track(sessionStore.flowable()
                .map((Function<SessionState, SessionState.SessionStatus>) state -> state.status)
                .distinctUntilChanged()
                .filter((Predicate<SessionState.SessionStatus>) status -> status == SessionState.SessionStatus.ERROR)
                .subscribe((Consumer<SessionState.SessionStatus>) objects -> {
                    // The throwable is read from the store's current state, because the emitted
                    // status carries no error.
                    final Throwable error = sessionStore.state().throwable;
                    final String message = error != null ?
                            error.getMessage() :
                            null;

                    final String finalMessage = TextUtils.isEmpty(message) ?
                            "Unknown Error" :
                            message;

                    // Reopen the camera after a session error
                    dispatcher.dispatchOnUi(new ReopenCameraAction());
                    dispatcher.dispatchOnUi(new SendCrashReportAction(CrashType.HANDLED));

                }));

        // Internal and SD card out-of-space each have their own subscription with its own
        // distinctUntilChanged; confirming either dialog asks storage to refresh its status.
        track(storageStore.flowable()
                .map((Function<StorageState, StorageState.Status>) state -> state.status)
                .distinctUntilChanged()
                .filter((Predicate<StorageState.Status>) status -> status == StorageState.Status.OUT_OF_SPACE)
                .subscribe((Consumer<StorageState.Status>) status -> {
                    showDialog(
                            activity.getString(R.string.insufficient_storage_dialog_title),
                            activity.getString(R.string.insufficient_storage_dialog_text),
                            activity.getString(android.R.string.ok),
                            () -> dispatcher.dispatch(new RefreshStorageStatusAction()));
                    dispatcher.dispatchOnUi(new SendCrashReportAction(CrashType.HANDLED));
                }));

        track(storageStore.flowable()
                .map((Function<StorageState, StorageState.Status>) state -> state.status)
                .distinctUntilChanged()
                .filter((Predicate<StorageState.Status>) status -> status == StorageState.Status.OUT_OF_SPACE_SD)
                .subscribe((Consumer<StorageState.Status>) status -> {
                    showDialog(
                            activity.getString(R.string.insufficient_storage_dialog_title),
                            activity.getString(R.string.insufficient_sd_storage_dialog_text),
                            activity.getString(android.R.string.ok),
                            () -> dispatcher.dispatch(new RefreshStorageStatusAction()));
                    dispatcher.dispatchOnUi(new SendCrashReportAction(CrashType.HANDLED));
                }));

        // Generic storage errors are only logged and reported, with no dialog.
        track(storageStore.flowable()
                .map((Function<StorageState, StorageState.Status>) state -> state.status)
                .distinctUntilChanged()
                .filter((Predicate<StorageState.Status>) status -> status == StorageState.Status.ERROR)
                .subscribe((Consumer<StorageState.Status>) status -> {
                    Timber.e("Error while storing media");
                    dispatcher.dispatchOnUi(new SendCrashReportAction(CrashType.HANDLED));
                }));
    }


    /**
     * Uses index 1 of the error_camera_codes array on devices with a secondary front camera and
     * index 0 otherwise, so for such devices the array needs at least two entries.
     */
    private String buildErrorCode() {
        final String[] cameraErrorCodes =
                activity.getResources().getStringArray(R.array.error_camera_codes);
        final String errorCode;
        if (deviceConfiguration.secondaryFrontCamera) {
            errorCode = cameraErrorCodes[1];
        } else {
            errorCode = cameraErrorCodes[0];
        }
        return errorCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restoring here means a later plugin instance saves the original handler rather than
        // chaining onto this one's lambda.
        Thread.setDefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler);
        if (dialog != null) {
            dialog.dismiss();
            // The dismiss callback is delivered after dismiss returns, so clearing the field now
            // makes the listener return early and skip the dialog's action during teardown.
            dialog = null;
        }
    }

    private void showToast(String message) {
        rootViewControllerPlugin.createCustomToastAboveQuickSettings(message,
                Toast.LENGTH_SHORT).show();
    }

    private void showDialog(String header, String text, String confirmMsg, Action action) {
        // While a dialog is up, further dialogs are dropped rather than queued; the callers still
        // dispatch their crash reports.
        if (dialog != null) {
            return;
        }
        // Runs on every dismissal, including the positive button, so the action runs when the user
        // confirms; the null check stops it once the field has been cleared.
        final ValueConsumer<DialogInterface> dismissListener = (dialog) -> {
            if (this.dialog == null) {
                return;
            }
            this.dialog.dismiss();
            try {
                // Rx Action.run declares Exception, so a checked failure is rethrown unchecked.
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            this.dialog = null;
        };
        // Not cancelable, so back or outside taps cannot close it; the positive button or
        // onDestroy are the only ways it goes away.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(text)
                .setTitle(header)
                .setOnDismissListener(dismissListener::accept)
                .setPositiveButton(confirmMsg, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    /**
     * HANDLED tags reports for errors this plugin shows or recovers from; UNHANDLED is used only
     * by the uncaught-exception handler.
     */
    public enum CrashType {
        HANDLED,
        UNHANDLED
    }

    /**
     * PluginAccessor enables scoping
     * {@link PluginAccessor#asPlugin(ErrorHandlingPlugin)} to be used only from within
     * this package
     */
    public static abstract class PluginAccessor {

        /**
         * Returns the same instance upcast to Plugin.
         */
        static Plugin asPlugin(final ErrorHandlingPlugin plugin) {
            return plugin;
        }
    }
}
