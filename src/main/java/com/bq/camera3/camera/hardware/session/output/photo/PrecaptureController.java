/*
 * Runs the metering step, optionally with autofocus, that precedes a still capture, then hands the
 * capture to a PhotoCaptureSession. start resets state and watches the session store, so a session
 * closing mid-run aborts with an ERROR status. It then either captures at once or dispatches a 3A
 * trigger and follows preview results through the PrecaptureStage machine. A 6-second timeout
 * takes the photo anyway if the stages never finish. The stage field and the shared
 * CompositeDisposable tie the steps together: every exit path resets the stage and clears every
 * subscription of the run.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Maybe;
import timber.log.Timber;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.Request3aTriggerAction;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfMode;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;

import java.util.concurrent.TimeUnit;

public class PrecaptureController {

    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final PreviewStore previewStore;
    private final ThreeAStore threeAStore;
    private final SettingsStore settingsStore;
    private final HandlerProvider handlerProvider;

    /**
     * Holds every subscription of the current run. start, takePhoto and abortPrecapture clear it
     * so leftover listeners and the timeout stop with the run.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Non-null while a timeout is pending in this run. scheduleTimeout checks it so a run gets at
     * most one timeout, and each clear of the disposables nulls it again.
     */
    private Disposable timeoutDisposable;

    /**
     * IDLE means no precapture is being followed; both the preview-frame listener and the
     * session-close watch do nothing while it is IDLE.
     */
    private PrecaptureStage stage = PrecaptureStage.IDLE;

    PrecaptureController(Dispatcher dispatcher,
                         CameraStore cameraStore, SessionStore sessionStore,
                         PreviewStore previewStore,
                         ThreeAStore threeAStore, SettingsStore settingsStore,
                         HandlerProvider handlerProvider) {
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.previewStore = previewStore;
        this.threeAStore = threeAStore;
        this.settingsStore = settingsStore;
        this.handlerProvider = handlerProvider;
    }

    public void start(
            boolean precaptureNeeded,
            PhotoCaptureSession.CaptureCallback captureCallback,
            PhotoCaptureSession session,
            CaptureInfo captureInfo) {
        // Resets first, so calling start again drops the listeners and timeout of any earlier run.
        disposables.clear();
        timeoutDisposable = null;
        stage = PrecaptureStage.IDLE;

        // A closed session aborts only while a stage is active: distinctUntilChanged reports each
        // status change once, and isSessionClosed ignores CLOSED while IDLE.
        addDisposable(sessionStore.flowable()
                .map(PrecaptureController::toSessionStatus)
                .distinctUntilChanged()
                .filter(this::isSessionClosed)
                .subscribe(this::onSessionStatusChanged));

        if (precaptureNeeded) {
            // Computed once, before any setting change, and captured by the result listener below,
            // which keeps waiting on AF state whenever this was true.
            boolean afTriggered = shouldTriggerAutoFocus();
            boolean isAutoFocusMode = settingsStore.match(CaptureSettings.AutoFocusMode.class,
                    CaptureSettingsValues.AutoFocusValues.AUTO);

            // The AF trigger needs AUTO focus mode, so the setting change is dispatched and the
            // trigger waits until the 3A store first reports AUTO (take(1)). Until then the stage
            // stays IDLE, so frames are ignored and no timeout is scheduled.
            if (afTriggered && !isAutoFocusMode) {
                dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoFocusMode.class,
                        CaptureSettingsValues.AutoFocusValues.AUTO));

                addDisposable(threeAStore.flowable()
                        .onBackpressureLatest()
                        .map(PrecaptureController::toAfMode)
                        .distinctUntilChanged()
                        .filter(PrecaptureController::isAutoMode)
                        .take(1L)
                        .subscribe(afMode -> startPrecaptureWithAf(session, captureCallback, captureInfo, afMode)));

            } else {
                // Also reached when AF should trigger and the setting is already AUTO. In that
                // case only the PRECAPTURE trigger is sent, yet afTriggered still makes the result
                // check wait for AF to leave ACTIVE_SCAN. The stage is set before dispatching so
                // the first result frames pass the filter.
                scheduleTimeout(session, captureCallback, captureInfo);
                stage = PrecaptureStage.WAITING_PRECAPTURE_TRIGGER;
                dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction
                        .TriggerType.PRECAPTURE));
                Timber.d("Init precapture");
            }

            // onBackpressureLatest keeps only the newest frame when results arrive faster than
            // they are handled, so stage checks may skip frames.
            addDisposable(previewStore.getPreviewFramesFlowable()
                    .onBackpressureLatest()
                    .filter(this::isPrecaptureActive)
                    .subscribe(result -> onCaptureResult(
                            afTriggered,
                            captureInfo,
                            session,
                            captureCallback,
                            result)));

        } else {
            // No stage and no timeout: the capture is attempted immediately, subject to the same
            // preconditions.
            Timber.d("Precapture is not needed. Taking the photo");
            takePhoto(captureInfo, session, captureCallback);
        }
    }

    private static SessionState.SessionStatus toSessionStatus(SessionState state) {
        return state.status;
    }

    private boolean isSessionClosed(SessionState.SessionStatus status) {
        return status == SessionState.SessionStatus.CLOSED && stage != PrecaptureStage.IDLE;
    }

    private void onSessionStatusChanged(SessionState.SessionStatus status) {
        abortPrecapture();
    }

    private static AfMode toAfMode(ThreeAState state) {
        return state.afState.mode;
    }

    private static boolean isAutoMode(AfMode afMode) {
        return afMode == AfMode.AUTO;
    }

    private void startPrecaptureWithAf(
            PhotoCaptureSession session,
            PhotoCaptureSession.CaptureCallback captureCallback,
            CaptureInfo captureInfo,
            AfMode afMode) {
        scheduleTimeout(session, captureCallback, captureInfo);
        stage = PrecaptureStage.WAITING_PRECAPTURE_TRIGGER;
        dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction
                .TriggerType.AF_WITH_PRECAPTURE));

        Timber.d("Init precapture + AF");
    }

    private boolean isPrecaptureActive(TotalCaptureResult result) {
        return stage != PrecaptureStage.IDLE;
    }

    private void onCaptureResult(
            boolean afTriggered,
            CaptureInfo captureInfo,
            PhotoCaptureSession session,
            PhotoCaptureSession.CaptureCallback captureCallback,
            TotalCaptureResult result) {
        if (stage == PrecaptureStage.WAITING_PRECAPTURE_TRIGGER) {
            // A frame whose request carried AE_PRECAPTURE_TRIGGER_START shows the trigger was
            // submitted; frames without the key stay in this stage.
            if (result.getRequest().get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) != null
                    && result.getRequest().get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER) ==
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START) {
                Timber.d("Waiting_precapture_trigger stage finished. New stage: waiting_non_precapture");
                stage = PrecaptureStage.WAITING_NON_PRECAPTURE;
            }

        } else if (stage == PrecaptureStage.WAITING_NON_PRECAPTURE) {
            // The precapture is over once AE is neither in precapture nor searching and, when AF
            // was triggered, AF is no longer actively scanning.

            boolean stageFinished =
                    result.get(CaptureResult.CONTROL_AE_STATE) != null
                    && result.get(CaptureResult.CONTROL_AE_STATE) !=
                            CaptureResult.CONTROL_AE_STATE_PRECAPTURE
                    && result.get(CaptureResult.CONTROL_AE_STATE) !=
                            CaptureResult.CONTROL_AE_STATE_SEARCHING
                    && (!afTriggered ||
                            (afTriggered && result.get(CaptureResult.CONTROL_AF_STATE) != null
                            && result.get(CaptureResult.CONTROL_AF_STATE) !=
                                CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN));
            // Example: AE CONVERGED with AF FOCUSED_LOCKED finishes the stage, while AE SEARCHING
            // or a missing AE state keeps waiting for the next frame.
            if (stageFinished) {
                Timber.d("Precapture " + (afTriggered ? "+ AF " : "") + "stage finished. " +
                        "Taking the photo");
                stage = PrecaptureStage.IDLE;
                takePhoto(captureInfo, session, captureCallback);
            }
        }
    }

    /**
     * Clears every subscription first, stopping the timeout and frame listener of this run. If the
     * camera is no longer OPENED with a device, or the session is not READY, an ERROR status is
     * dispatched and the callback is not called.
     */
    private void takePhoto(
            CaptureInfo captureInfo,
            PhotoCaptureSession session,
            PhotoCaptureSession.CaptureCallback captureCallback) {
        disposables.clear();
        timeoutDisposable = null;

        if (!arePreconditionsMet()) {
            Timber.d("Abort taking the photo after the precapture. Preconditions are no longer met");
            dispatcher.dispatchOnUi(new PhotoStatusChangedAction(PhotoState.PhotoStatus.ERROR));
        } else {
            session.capture(captureCallback, captureInfo);
        }
    }

    /**
     * Used when the session closes mid-precapture. Like a failed precondition, it reports ERROR
     * without touching the callback or the session.
     */
    private void abortPrecapture() {
        stage = PrecaptureStage.IDLE;
        disposables.clear();
        timeoutDisposable = null;
        Timber.d("Abort taking the photo during the precapture. Preconditions are no longer met");
        dispatcher.dispatchOnUi(new PhotoStatusChangedAction(PhotoState.PhotoStatus.ERROR));
    }

    private boolean arePreconditionsMet() {
        return cameraStore.state().status == CameraState.CameraStatus.OPENED
                && sessionStore.state().status == SessionState.SessionStatus.READY
                && cameraStore.state().cameraDevice != null;
    }

    /**
     * Returns early if this run already has a timeout. Maybe.empty().delay completes after 6000 ms
     * on RxJava's computation scheduler, and that completion takes the photo.
     */
    private void scheduleTimeout(
            PhotoCaptureSession session,
            PhotoCaptureSession.CaptureCallback captureCallback,
            CaptureInfo captureInfo) {
        if (timeoutDisposable != null) {
            return;
        }

        timeoutDisposable = Maybe.empty()
                .delay(6_000L, TimeUnit.MILLISECONDS)
                .doOnComplete(() -> onPrecaptureTimeout(captureInfo, session, captureCallback))
                .subscribe();
        addDisposable(timeoutDisposable);
    }

    /**
     * A timeout does not abort: whatever state AE and AF reached, the photo is taken, subject to
     * the preconditions.
     */
    private void onPrecaptureTimeout(
            CaptureInfo captureInfo,
            PhotoCaptureSession session,
            PhotoCaptureSession.CaptureCallback captureCallback) {
        Timber.i("Timeout during the precapture. Taking the photo");
        stage = PrecaptureStage.IDLE;
        takePhoto(captureInfo, session, captureCallback);
    }

    /**
     * All must hold: manual focus OFF, AF mode not OFF, AF not LOCKED, the camera supports
     * CONTROL_AF_MODE_AUTO, and AF not already in ACTIVE_SCAN.
     */
    private boolean shouldTriggerAutoFocus() {
        return settingsStore.match(CaptureSettings.ManualFocus.class, CaptureSettings.ManualFocus.OFF)
                && threeAStore.state().afState.mode != AfMode.OFF
                && threeAStore.state().afState.status != AfStatus.LOCKED
                && cameraStore.getCurrentCapabilities().isAfModeSupported(CameraMetadata.CONTROL_AF_MODE_AUTO)
                && threeAStore.state().afState.state != AfState.ACTIVE_SCAN;
    }

    /**
     * True only while a stage is active. In the AF branch that starts once AUTO mode is reported,
     * not when start is called.
     */
    public boolean isBusy() {
        return stage != PrecaptureStage.IDLE;
    }

    public boolean isFlashRequired() {
        return MeteringHelper.isFlashRequired(settingsStore.state(), threeAStore.state());
    }

    private void addDisposable(Disposable d) {
        disposables.add(d);
    }

    /**
     * WAITING_PRECAPTURE_TRIGGER lasts until a result echoes the trigger; WAITING_NON_PRECAPTURE
     * lasts until AE settles, and AF too if it was triggered.
     */
    enum PrecaptureStage {
        IDLE,
        WAITING_PRECAPTURE_TRIGGER,
        WAITING_NON_PRECAPTURE
    }
}
