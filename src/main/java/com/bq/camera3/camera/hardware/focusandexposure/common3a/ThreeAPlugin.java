/*
 * Coordinates autofocus, auto-exposure and touch-to-focus for the camera by watching the flux
 * stores and dispatching settings changes and 3A actions. onCreate finds the focus view and turns
 * unconsumed preview taps into ProcessClickOnPreviewFor3aAction. It then starts subscriptions,
 * each handed to track, for session, settings, 3A, photo, panorama, video, slow-motion and timer
 * state. Touch data held in ThreeAStore comes back as AF/AE region settings, an AF trigger, a
 * focus view at the touched point and a 3000 ms timer that dispatches Reset3aAfterTouchAction;
 * captures, countdowns and recordings cancel that timer. Manual exposure is loaded in two steps:
 * AE is first switched on, and once AE reports a result it is switched to the manual value. The
 * plugin's fields hold the pending timers, watchers and the HFR-starting flag that several
 * subscriptions read and replace, and some of them are cleared when the session closes.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Size;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.DeferLoadManualAeModeAction;
import com.bq.camera3.camera.hardware.focusandexposure.PreviewContainerSizeChangedAction;
import com.bq.camera3.camera.hardware.focusandexposure.ProcessClickOnPreviewFor3aAction;
import com.bq.camera3.camera.hardware.focusandexposure.ReadyToLoadManualAeAction;
import com.bq.camera3.camera.hardware.focusandexposure.Request3aTriggerAction;
import com.bq.camera3.camera.hardware.focusandexposure.Reset3aAfterTouchAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.preview.PreviewState;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.sound.PlaySoundAction;
import com.bq.camera3.camera.sound.SoundPlayerState;
import com.bq.camera3.camera.timer.TimerState;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.FocusView;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SharedEvent;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Each subscription below is registered through track; the fields hold the pending timers and
 * watchers that several subscriptions read, replace and dispose.
 */
public class ThreeAPlugin extends SimplePlugin {

    /* detector used while loading manual settings with the three A state machine, switches on ae
       mode back on whenever the transition between both states are complete */
    private Disposable loadingManualSettingsDisposable;
    /* watchdog that restarts the AE mode when the AF state machine keeps scanning in manual mode */
    private Disposable checkAfStateMachineSanityDisposable;
    /* detector used to delay af/ae locks when recording */
    private Disposable delayedLockAfAeInSlowmotionDisposable;
    /* detector used to return the control to the state machine after a touch */
    private Disposable resetTouchDisposable;
    /* used in slowmotion, to distinguish if the slowmotion recording has started or is about to start */
    private boolean isHfrRecordingStarting = false;

    /**
     * Assigned in onCreate before any subscription is started, so every handler that calls it runs
     * after the lookup.
     */
    private FocusView focusView;

    /**
     * Supplies the stream of preview taps filtered and consumed in onCreate.
     */
    private final PreviewOverlayControlsPlugin
            previewOverlayControlsPlugin;
    private final RootViewControllerPlugin rootViewControllerPlugin;
    /**
     * Its preview container gives the Y offset subtracted from tap coordinates and the width and
     * height sent when the preview size changes.
     */
    private final PreviewPlugin previewPlugin;

    private final CameraStore cameraStore;
    private final ThreeAStore threeAStore;
    private final SessionStore sessionStore;
    private final PreviewStore previewStore;
    private final SettingsStore settingsStore;
    private final PanoramaStore panoramaStore;
    private final PhotoStore photoStore;
    private final VideoStore videoStore;
    private final RotationStore rotationStore;
    private final TimerStore timerStore;

    /**
     * Static helper that returns the plugin typed as Plugin.
     */
    public static abstract class PluginAdapter {
        static Plugin asPlugin(ThreeAPlugin plugin) {
            return plugin;
        }
    }

    /**
     * Only stores its collaborators; nothing is subscribed until onCreate runs.
     */
    ThreeAPlugin(
            PreviewOverlayControlsPlugin previewOverlayControlsPlugin,
            RootViewControllerPlugin rootViewControllerPlugin,
            PreviewPlugin previewPlugin, CameraStore cameraStore,
            ThreeAStore threeAStore,
            SessionStore sessionStore, PreviewStore previewStore, SettingsStore settingsStore,
            PanoramaStore panoramaStore, PhotoStore photoStore, VideoStore videoStore,
            RotationStore rotationStore, TimerStore timerStore) {

        this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
        this.rootViewControllerPlugin = rootViewControllerPlugin;
        this.previewPlugin = previewPlugin;
        this.cameraStore = cameraStore;
        this.threeAStore = threeAStore;
        this.sessionStore = sessionStore;
        this.previewStore = previewStore;
        this.settingsStore = settingsStore;
        this.panoramaStore = panoramaStore;
        this.photoStore = photoStore;
        this.videoStore = videoStore;
        this.rotationStore = rotationStore;
        this.timerStore = timerStore;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // The focus view is looked up first because the subscriptions started below call it.
        focusView = (FocusView) rootViewControllerPlugin.getPreviewViewsContainer().findViewById(R.id.focus_view);

        track(previewOverlayControlsPlugin.getPreviewClickedFlowable()
                .filter(sharedEvent -> {
                    // Ignore taps while scanning, capturing, loading manual AE or using manual focus
                    CameraMode cameraMode = settingsStore.getValueOf(Settings.CameraMode.class);
                    boolean codeScannerEnabled = photoStore.state().codeScannerEnabled;
                    float manualFocus = settingsStore.getValueOf(CaptureSettings.ManualFocus.class);
                    // ae is true only while the manual AE load is deferred, the window in which
                    // startTracking3aChanges has switched AE on and waits for it to report a
                    // result.
                    boolean ae = threeAStore.state().manualAeLoadState == ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE;
                    boolean panoramaInProgress = settingsStore.match(Settings.CameraMode.class,
                            CameraMode.PANORAMA) && panoramaStore.state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS;
                    boolean photoTaking = photoStore.state().status == PhotoState.PhotoStatus.TAKING;
                    // A tap passes only if none of these hold: code scanner on, photo TAKING,
                    // manual AE load deferred, panorama in progress, HFR recording starting, or
                    // PHOTO_MANUAL with manual focus set. Example: PHOTO_MANUAL with manual focus
                    // equal to the OFF value passes when the other flags are clear; any other
                    // manual focus value drops the tap.
                    return !codeScannerEnabled && !photoTaking && !ae && !panoramaInProgress && !isHfrRecordingStarting && (cameraMode != CameraMode.PHOTO_MANUAL || manualFocus == CaptureSettings.ManualFocus.OFF.floatValue());
                })
                .filter(motionEventSharedEvent -> !motionEventSharedEvent.isConsumed())
                .doOnNext(SharedEvent::consume)
                .subscribe(motionEventSharedEvent -> {
                    // X is kept as is; Y is shifted by the preview container's Y so the point is
                    // relative to the container top. Example: raw y 500 with the container at y
                    // 120 gives 380.
                    PointF touchPoint = new PointF(motionEventSharedEvent.getEvent().getX(),
                            motionEventSharedEvent.getEvent().getY() - previewPlugin.getPreviewContainer().getY());
                    // Whatever the store derives from this point comes back through the
                    // threeAStore subscriptions started below.
                    dispatcher.dispatchOnUi(new ProcessClickOnPreviewFor3aAction(touchPoint));
                }));

        startTracking3aChanges();

        startTrackingSessionChanges();

        startTrackingSettingsChanges();

        startTrackingAeChanges();

        startTrackingAfChanges();

        startTrackingUiChanges();

        startTrackingPhotoChanges();

        startTrackingPanoramaChanges();

        startTrackingVideoChanges();

        // Sets isHfrRecordingStarting, which the tap filter above reads.
        startTrackingSlowmotionChanges();

        startTrackingTimerStore();
    }

    @Override
    public PluginProperties getProperties() {
        return PluginProperties.FULL;
    }

    private void startTrackingSessionChanges() {
        // Dispatches the preview container's on-screen width and height, not previewSize itself;
        // previewSize only serves as the change key, so the action fires once per distinct size
        // while both session and preview are READY.
        track(FluxUtil.combined(previewStore, sessionStore)
                .filter(stores -> sessionStore.state().status == SessionState.SessionStatus.READY &&
                        previewStore.state().status == PreviewState.Status.READY)
                .map(stores -> previewStore.state().previewSize)
                .distinctUntilChanged()
                .subscribe(sharedEvent -> dispatcher.dispatchOnUi(new PreviewContainerSizeChangedAction(new Size(previewPlugin.getPreviewContainer().getWidth(),
                        previewPlugin.getPreviewContainer().getHeight())))));

        // Limited to modes where isAutoManualOrBeauty holds. Pairing readiness with the mode and
        // dropping repeats makes checkDeferManualAutoExposure run once each time the session
        // becomes ready or the mode changes while ready. Example: (false, M) then (true, M)
        // triggers once; a later identical (true, M) is dropped.
        track(FluxUtil.combined(sessionStore, settingsStore)
                .filter(stores -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoManualOrBeauty())
                .map(s -> new android.support.v4.util.Pair<>(sessionStore.state().status.isReady(),
                        settingsStore.getValueOf(Settings.CameraMode.class)))
                .distinctUntilChanged()
                .filter(pair -> pair.first)
                .subscribe(pair -> checkDeferManualAutoExposure())
        );

        // On each change to CLOSED, stops the manual AE loader and the AF watchdog and clears the
        // HFR flag, so a reopened session starts without stale watchers and taps are not blocked
        // by the flag.
        track(sessionStore.flowable()
                .map(sessionState -> sessionState.status)
                .distinctUntilChanged()
                .filter(status -> status.equals(SessionState.SessionStatus.CLOSED))
                .subscribe(status -> {
                    // Nulling after dispose matters: startTracking3aChanges only starts a new
                    // loader while this field is null.
                    if (loadingManualSettingsDisposable != null) {
                        loadingManualSettingsDisposable.dispose();
                        loadingManualSettingsDisposable = null;
                    }
                    if (checkAfStateMachineSanityDisposable != null) {
                        checkAfStateMachineSanityDisposable.dispose();
                        checkAfStateMachineSanityDisposable = null;
                    }
                    isHfrRecordingStarting = false;
                })
        );
    }

    private void startTrackingSettingsChanges() {
        track(settingsStore.flowable()
                .map(state -> state.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .subscribe(cameraModeValues -> {
                    // Runs once per distinct camera mode. If a ready session has AF locked in AUTO
                    // mode, AF_CANCEL is sent before the AF mode is recomputed, so the lock taken
                    // for a touch does not carry over into the new mode.
                    if (sessionStore.state().status == SessionState.SessionStatus.READY &&
                            threeAStore.state().afState.mode == AfMode.AUTO &&
                            threeAStore.state().afState.status == AfStatus.LOCKED) {
                        dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction.
                                TriggerType.AF_CANCEL));
                    }
                    // Recomputes the AF mode for the new camera mode and dispatches it only when
                    // it differs from the current setting; entering a video mode gives
                    // CONTINUOUS_VIDEO, PHOTO_MANUAL with manual focus set gives OFF.
                    CaptureSettingsValues.AutoFocusValues autoFocusMode = obtainAppropriateAfModeValue(settingsStore.state());
                    if (!settingsStore.match(CaptureSettings.AutoFocusMode.class, autoFocusMode)) {
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoFocusMode.class, autoFocusMode));
                    }
                }));

        track(settingsStore.flowable()
                .map(settings -> settings.getValueOf(CaptureSettings.ManualFocus.class))
                .distinctUntilChanged()
                .scan((value1, value2) -> {
                    if (value1.equals(CaptureSettings.ManualFocus.OFF) && !value2.equals(CaptureSettings.ManualFocus.OFF)) {
                        dispatcher.dispatchOnUi(new Reset3aAfterTouchAction(true));
                    }
                    return value2;
                })
                .subscribe());

        // distinctUntilChanged plus the filter make this act only when resetSettings turns true,
        // bringing AF mode, AE mode and touch state back in line with the current settings.
        track(settingsStore.flowable()
                .map(settingsState -> settingsState.resetSettings)
                .distinctUntilChanged()
                .filter(resetSettings -> resetSettings)
                .subscribe(sharedEvent -> {
                    // obtainAppropriateAfModeValue returns OFF only for PHOTO_MANUAL with manual
                    // focus set, so after a reset the recomputed value replaces an OFF left in the
                    // setting.
                    if (settingsStore.match(CaptureSettings.AutoFocusMode.class,
                            CaptureSettingsValues.AutoFocusValues.OFF)) {
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoFocusMode.class, obtainAppropriateAfModeValue(settingsStore.state())));
                    }
                    // With AE ON the exposure may need to change to manual, flash-linked or plain
                    // auto; checkDeferManualAutoExposure picks the value and applies it.
                    if (settingsStore.match(CaptureSettings.AutoExposureMode.class,
                            CaptureSettingsValues.AutoExposureValues.ON)) {
                        checkDeferManualAutoExposure();
                    }
                    if (threeAStore.state().isTouchActive()) {
                        dispatcher.dispatchOnUi(new Reset3aAfterTouchAction(true));
                    }
                }));
    }

    private void startTracking3aChanges() {
        // Drives the two-step manual AE load. scan compares each distinct manualAeLoadState with
        // the previous one; the first state emitted after subscription is not passed to the
        // accumulator, so only later changes act.
        track(threeAStore.flowable()
                .map(state -> state.manualAeLoadState)
                .distinctUntilChanged()
                .scan((aeLoadingState, aeLoadingState2) -> {
                    // A change from DEFER to READY ends the load: both watchers are disposed and
                    // nulled so a later deferral can start a fresh loader.
                    if (aeLoadingState == ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE &&
                            aeLoadingState2 == ManualAeLoadState.READY_TO_LOAD_MANUAL_AE_MODE) {
                        if (loadingManualSettingsDisposable != null) {
                            loadingManualSettingsDisposable.dispose();
                            loadingManualSettingsDisposable = null;
                        }
                        if (checkAfStateMachineSanityDisposable != null) {
                            checkAfStateMachineSanityDisposable.dispose();
                            checkAfStateMachineSanityDisposable = null;
                        }
                    } else if (aeLoadingState2 == ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE
                            && loadingManualSettingsDisposable == null) {
                        // Entering DEFER with no loader running: AE is forced ON first, so the AE
                        // state machine runs before the manual value is applied.
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureMode.class, CaptureSettingsValues.AutoExposureValues.ON));

                        // Waits for the first AE state that is neither SEARCHING nor INACTIVE;
                        // take(1) ends the wait there. If the mode is no longer PHOTO_MANUAL at
                        // that moment, the filter drops the value and nothing is dispatched, and
                        // the field stays set until DEFER gives way to READY or the session
                        // closes.
                        loadingManualSettingsDisposable = threeAStore.flowable()
                                .map(state -> state.aeState.state)
                                .distinctUntilChanged()
                                .filter(aeState -> !(aeState == AeState.SEARCHING || aeState == AeState.INACTIVE))
                                .take(1L)
                                .filter(aeState ->
                                        settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL)
                                )
                                .subscribe(action -> {
                                    // Applies the AE value the settings call for, OFF when
                                    // PHOTO_MANUAL has a non-AUTO exposure time, and dispatches it
                                    // before ReadyToLoadManualAeAction so the two are queued in
                                    // that order.
                                    dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureMode.class, obtainAppropriateAeModeValue(settingsStore.state())));
                                    dispatcher.dispatchOnUi(new ReadyToLoadManualAeAction());
                                });
                        track(loadingManualSettingsDisposable);
                    }
                    return aeLoadingState2;
                })
                .subscribe());
    }

    /**
     * Sets up three AE subscriptions: forwarding touch regions when AE regions are supported,
     * releasing the AE lock setting, and handling a touch metered by AE alone when AF regions are
     * unsupported.
     */
    private void startTrackingAeChanges() {
        // Enable AE regions if camera supports them
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(aState -> aState.aeState.regionsList)
                .distinctUntilChanged()
                .filter(m -> isAeRegionSupported())
                .subscribe(this::setAeRegions));

        // Release the AE lock setting once AE leaves the locked state
        track(threeAStore.flowable()
                .map(state -> state.aeState.status)
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    // Only a step out of LOCKED into READY or IDLE clears AutoExposureLock; any
                    // other transition leaves the setting as it is.
                    if (previous == AeStatus.LOCKED && (current == AeStatus.READY || current == AeStatus.IDLE)) {
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, false));
                    }
                    return current;
                }).subscribe());

        // Only used when AF regions are unsupported. Status is filtered before
        // distinctUntilChanged, so the handler fires once each time the AE state enters SEARCHING
        // while the AE status is SEARCHING.
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(aState -> aState.aeState.status == AeStatus.SEARCHING && !isAfRegionSupported())
                .map(aState -> aState.aeState.state)
                .distinctUntilChanged()
                .filter(aeState -> aeState == AeState.SEARCHING)
                .subscribe(state -> {
                    // Slow-motion recording, a panorama in progress or the code scanner keep the
                    // touch in place, so no reset is scheduled in those cases; face detection is
                    // switched off in every case.
                    boolean isInHfrRecording = settingsStore.match(Settings.CameraMode.class,
                            CameraMode.SLOWMOTION) && videoStore.state().videoStatus.isActive();

                    boolean isInPanorama = settingsStore.match(Settings.CameraMode.class,
                            CameraMode.PANORAMA) && panoramaStore.state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS;
                    if (!isInPanorama && !isInHfrRecording && !photoStore.state().codeScannerEnabled) {
                        scheduleResetTouch();
                    }
                    // setAeRegions switches face detection back on from
                    // obtainAppropriateFaceDetectionValue once the regions return to empty.
                    dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.FaceDetection.class, false));
                }));
    }

    /**
     * Sets up AF subscriptions for regions, triggering, lock results shown in the UI, and a
     * watchdog for manual photo mode.
     */
    private void startTrackingAfChanges() {
        // Enable AF regions support
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(aState -> aState.afState.regionsList)
                .distinctUntilChanged()
                .filter(m -> isAfRegionSupported())
                .subscribe(this::setAfRegions));

        // Trigger AF once the touch regions have been applied
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(aState -> cameraStore.state().status != CameraState.CameraStatus.CLOSED && aState.afState.mode == AfMode.AUTO && aState.afState.regionsList.equals(
                        settingsStore.getValueOf(CaptureSettings.AutoFocusRegions.class)))
                .map(aState -> aState.afState.status)
                .distinctUntilChanged()
                .filter(afStatus -> afStatus == AfStatus.TRIGGER_AF)
                .subscribe(aState -> {
                    // Reached only when AF mode is AUTO and the store's regions already equal the
                    // AutoFocusRegions setting, so the trigger follows the change made by
                    // setAfRegions. The pending touch reset is cancelled so it cannot fire while
                    // focusing.
                    dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction.TriggerType.AF));

                    cancelTafTimeout();
                }));

        // Notify UI for AF status after 3A trigger
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(aState -> cameraStore.state().status != CameraState.CameraStatus.CLOSED && aState.afState.status == AfStatus.FOCUSING)
                .map(aState -> aState.afState.state)
                .distinctUntilChanged()
                .filter(hafLockState -> hafLockState == AfState.FOCUSED_LOCKED || hafLockState == AfState.NOT_FOCUSED_LOCKED)
                .onBackpressureLatest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(aState -> {
                    // Runs on the main thread because it drives focusView. After a lock result,
                    // the touch reset timer starts unless slow-motion recording, panorama or code
                    // scanning is active; only FOCUSED_LOCKED calls startFocusing and plays the
                    // focus-complete sound, NOT_FOCUSED_LOCKED does neither.
                    boolean isInHfrRecording = settingsStore.match(Settings.CameraMode.class,
                            CameraMode.SLOWMOTION) && videoStore.state().videoStatus.isActive();

                    boolean isInPanorama = settingsStore.match(Settings.CameraMode.class,
                            CameraMode.PANORAMA) && panoramaStore.state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS;
                    if (!isInPanorama && !isInHfrRecording && !photoStore.state().codeScannerEnabled) {
                        scheduleResetTouch();
                        if (aState == AfState.FOCUSED_LOCKED) {
                            focusView.startFocusing();
                            dispatcher.dispatchOnUi(new PlaySoundAction(SoundPlayerState.FOCUS_COMPLETE));
                        }
                    }
                    // The hide request is made for every lock result, including during panorama,
                    // slow-motion recording and code scanning.
                    focusView.scheduleHide(3000);
                }));

        // In manual photo mode, restart the AE mode if the AF state machine keeps scanning
        // for more than 6 seconds
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .filter(aState ->
                        settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL) &&
                                sessionStore.state().status == SessionState.SessionStatus.READY
                )
                .map(state -> state.afState.state == AfState.PASSIVE_SCAN || state.afState.state == AfState.ACTIVE_SCAN)
                .distinctUntilChanged()
                .filter(afState -> afState)
                .subscribe(isMachineBlocked -> {
                    // Watchdog: in PHOTO_MANUAL with a READY session, each start of PASSIVE_SCAN
                    // or ACTIVE_SCAN waits for scanning to stop. If no non-scanning state arrives
                    // within 6000 ms, timeout signals an error; doOnError logs and calls
                    // checkDeferManualAutoExposure, which defers the manual AE load again when the
                    // settings call for AE OFF. The empty error handler keeps the error from going
                    // further.
                    checkAfStateMachineSanityDisposable = threeAStore.flowable()
                            .map(state -> state.afState.state == AfState.PASSIVE_SCAN || state.afState.state == AfState.ACTIVE_SCAN)
                            .distinctUntilChanged()
                            .filter(afState -> !afState)
                            .take(1L)
                            .timeout(6000L, TimeUnit.MILLISECONDS)
                            .doOnError(o -> {
                                timber.log.Timber.i("AF state machine is block with full manual control, restarting AE_MODE");
                                checkDeferManualAutoExposure();
                            })
                            .subscribe(ignored -> { }, ignored -> { });
                    track(checkAfStateMachineSanityDisposable);
                }));
    }

    private void startTrackingUiChanges() {
        // Keeps the focus view's orientation in step with each rotation state.
        track(rotationStore.flowable().subscribe(rotationState -> focusView.setOrientation(rotationState.orientation)));

        // Show the FocusView at the touched point
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .filter(aState -> aState.afState.touchPoint != null && !photoStore.state().codeScannerEnabled)
                .map(aState -> aState.afState.touchPoint)
                .distinctUntilChanged()
                .onBackpressureLatest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(pointF -> {
                    // Moves the view to the touch point, then resets and shows it.
                    // distinctUntilChanged means the same point emitted twice in a row does not
                    // re-show it, and nothing is shown while the code scanner is on.
                    focusView.setFocusPosition(pointF.x, pointF.y);
                    focusView.reset();
                    focusView.showFocus();
                }));

        // Hide the focus view
        track(threeAStore.flowable()
                .onBackpressureLatest()
                .observeOn(io.reactivex.schedulers.Schedulers.computation())
                .map(aState -> aState.afState.touchPoint == null)
                .distinctUntilChanged()
                .onBackpressureLatest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(isTouchPointNull -> {
                    // Only the change to a null touch point stops the focus view; the change back
                    // to non-null is handled by the subscription above.
                    if (isTouchPointNull) {
                        focusView.stopFocusing();
                    }
                }));
    }

    private void startTrackingPhotoChanges() {
        // Watches photo status only in modes where isAutoOrManual holds.
        track(photoStore.flowable()
                .filter(photoState -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual())
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    // After a capture leaves TAKING and finishes, the AF mode is recomputed when
                    // it is AUTO with no regions, and any active touch is reset at once instead of
                    // waiting for the timer.
                    if (previous == PhotoState.PhotoStatus.TAKING && current.isFinished()) {
                        if (threeAStore.state().afState.mode == AfMode.AUTO &&
                                threeAStore.state().afState.regionsList.isEmpty()) {
                            dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoFocusMode.class, obtainAppropriateAfModeValue(settingsStore.state())));
                        }
                        if (threeAStore.state().isTouchActive()) {
                            dispatcher.dispatchOnUi(new Reset3aAfterTouchAction());
                        }
                    } else if (current == PhotoState.PhotoStatus.TAKING) {
                        // Entering TAKING cancels the reset timer, and scheduleResetTouch does not
                        // arm during TAKING, so touch metering is not reset mid-capture.
                        cancelTafTimeout();
                    }
                    return current;
                })
                .subscribe()
        );
    }

    private void startTrackingPanoramaChanges() {
        // Maps each distinct panorama status to the AF mode at that moment and scans consecutive
        // modes, so previous is the AF mode seen at the prior status change. The branches read the
        // live panorama status, not the mapped value.
        track(panoramaStore.flowable()
                .filter(photoState -> settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA))
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .map(s -> threeAStore.state().afState.mode)
                .scan((previous, current) -> {
                    // When the sweep starts, the reset timer is cancelled, focus is locked with an
                    // AF trigger in CONTINUOUS_PICTURE, AE is locked and the focus view stopped,
                    // so focus and exposure stay fixed during the panorama.
                    if (panoramaStore.state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS) {
                        cancelTafTimeout();
                        if (current == AfMode.CONTINUOUS_PICTURE) {
                            dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction.TriggerType.AF));
                        }
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, true));
                        focusView.stopFocusing();
                    } else if (panoramaStore.state().status.isFinishing() ||
                            panoramaStore.state().status == PanoramaState.PanoramaStatus.IDLE) {
                        // On finishing or IDLE, AF_CANCEL is sent only when the mode at the
                        // previous status change was CONTINUOUS_PICTURE, pairing with the trigger
                        // sent at start; the AE lock is released in both cases.
                        if (previous == AfMode.CONTINUOUS_PICTURE) {
                            dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction.TriggerType.AF_CANCEL));
                        }
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, false));
                    }
                    return current;
                })
                .subscribe()
        );
    }

    private void startTrackingVideoChanges() {
        // Only video modes other than SLOWMOTION, which has its own subscription below.
        track(videoStore.flowable()
                .filter(videoState -> settingsStore.getValueOf(Settings.CameraMode.class).isVideo() && !settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION))
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    // When recording leaves RECORDING for a non-active status with a touch still
                    // active, the timer is dropped and the touch is reset right away.
                    if (previous == VideoState.VideoStatus.RECORDING && !current.isActive() && threeAStore.state().isTouchActive()) {
                        cancelTafTimeout();
                        dispatcher.dispatchOnUi(new Reset3aAfterTouchAction());
                    }
                    return current;
                })
                .subscribe()
        );
    }

    /*
     * On Video recoding locks af and ae after slowmotion recording is about to start,
     * when it stops unlocks the lock after cancelling the touch
     */
    private void startTrackingSlowmotionChanges() {
        // Pairs each distinct slow-motion status with the AF mode read at that moment; scan then
        // gives the previous and current pairs.
        track(videoStore.flowable()
                .filter(videoState -> settingsStore.match(Settings.CameraMode.class, CameraMode.SLOWMOTION))
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .map(currentStatus -> new android.support.v4.util.Pair<>(currentStatus, threeAStore.state().afState.mode))
                .scan((previous, current) -> {
                    // A recording starting from IDLE or STOPPED cancels the reset timer and locks
                    // AF (when in CONTINUOUS_VIDEO) and AE, with the lock delayed in HFR.
                    if ((previous.first == VideoState.VideoStatus.IDLE || previous.first == VideoState.VideoStatus.STOPPED) &&
                            current.first == VideoState.VideoStatus.RECORDING) {
                        cancelTafTimeout();
                        // Capture rates at or above the FPS120 value count as HFR. Example: a rate
                        // equal to the FPS120 value waits hfrLockDelayMs before locking; a lower
                        // rate locks immediately.
                        if (videoStore.getCaptureRate() >= VideoSettingsValues.VideoFpsValues.FPS120.getFpsValue()) {
                            // In HFR the ae/af lock is delayed by the time configured for the device
                            isHfrRecordingStarting = true;
                            // While the delay runs, isHfrRecordingStarting blocks preview taps in
                            // the onCreate filter; it is cleared when the delay completes on the
                            // main thread, when recording stops, or when the session closes.
                            delayedLockAfAeInSlowmotionDisposable = io.reactivex.Completable.complete()
                                    .delay(DeviceUtils.getDeviceProfile().slowMotion.hfrLockDelayMs,
                                            TimeUnit.MILLISECONDS)
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .doOnComplete(() -> {
                                        timber.log.Timber.v("Locking AF and AE while recording in slowmotion in HFR");
                                        isHfrRecordingStarting = false;
                                        // current.second is the AF mode read when RECORDING was
                                        // seen, not when the delay ends.
                                        if (current.second == AfMode.CONTINUOUS_VIDEO) {
                                            dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction.TriggerType.AF));
                                        }
                                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, true));
                                    })
                                    .subscribe();
                            track(delayedLockAfAeInSlowmotionDisposable);
                        } else {
                            timber.log.Timber.v("Locking AF and AE while recording in slowmotion");
                            if (current.second == AfMode.CONTINUOUS_VIDEO) {
                                dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction.TriggerType.AF));
                            }
                            dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, true));
                        }
                        focusView.stopFocusing();
                    } else if (previous.first.isActive() && (current.first == VideoState.VideoStatus.STOPPED || current.first == VideoState.VideoStatus.IDLE)) {
                        // Stopping from any active status disposes a pending HFR lock so it cannot
                        // lock after recording ended, and clears the flag.
                        if (delayedLockAfAeInSlowmotionDisposable != null) {
                            delayedLockAfAeInSlowmotionDisposable.dispose();
                            delayedLockAfAeInSlowmotionDisposable = null;
                        }
                        isHfrRecordingStarting = false;
                        // AF_CANCEL is sent only when the mode was CONTINUOUS_VIDEO at the last
                        // status change and still is now; the AE lock is released in every stop
                        // case.
                        if (previous.second == AfMode.CONTINUOUS_VIDEO && threeAStore.state().afState.mode == AfMode.CONTINUOUS_VIDEO) {
                            dispatcher.dispatchOnUi(new Request3aTriggerAction(Request3aTriggerAction.TriggerType.AF_CANCEL));
                        }
                        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock.class, false));
                    }
                    return current;
                })
                .subscribe()
        );
    }

    private void startTrackingTimerStore() {
        // The emitted state is ignored; the status is read from timerStore.state() instead.
        track(timerStore.flowable()
                .map(timerState -> timerStore.state().status)
                .distinctUntilChanged()
                .subscribe(status -> {
                    // A ticking countdown cancels the touch reset, and scheduleResetTouch does not
                    // arm while it ticks, so touch metering lasts through the countdown; a
                    // cancelled countdown resets the touch at once.
                    if (status == TimerState.TimerStatus.TICKING) {
                        cancelTafTimeout();
                    } else if (status == TimerState.TimerStatus.CANCELLED) {
                        dispatcher.dispatchOnUi(new Reset3aAfterTouchAction());
                    }
                })
        );
    }

    /**
     * Returns early while a deferred load is running so the two-step sequence is not restarted.
     * OFF is never set here directly: DeferLoadManualAeModeAction is dispatched, and
     * startTracking3aChanges switches AE on and then off once the store reports
     * DEFER_LOAD_MANUAL_AE_MODE. Other values are dispatched only when they differ from the
     * current setting; e.g. flash AUTO in an allowed mode gives AUTO.
     */
    private void checkDeferManualAutoExposure() {
        if (threeAStore.state().manualAeLoadState == ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE) {
            // AE is already in process of being disabled
            return;
        }
        CaptureSettingsValues.AutoExposureValues autoExposureMode = obtainAppropriateAeModeValue(settingsStore.state());
        if (autoExposureMode.equals(CaptureSettingsValues.AutoExposureValues.OFF)) {
            dispatcher.dispatchOnUi(new DeferLoadManualAeModeAction());
        } else if (!settingsStore.match(CaptureSettings.AutoExposureMode.class, autoExposureMode)) {
            dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureMode.class, autoExposureMode));
        }
    }

    private void setAeRegions(List<PointF> regionsList) {
        // Without AF regions the AE regions carry the touch, so each new region list cancels the
        // reset timer.
        if (!isAfRegionSupported()) {
            cancelTafTimeout();
        }
        // Null or empty means no touch: AUTO regions are used and, when AF regions are unsupported
        // and face detection is off, face detection is restored from
        // obtainAppropriateFaceDetectionValue, undoing the switch-off in startTrackingAeChanges.
        if (regionsList == null || regionsList.isEmpty()) {
            regionsList = CaptureSettings.AutoExposureRegions.AUTO;
            if (!isAfRegionSupported() && !settingsStore.getValueOf(CaptureSettings.FaceDetection.class)) {
                dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.FaceDetection.class, obtainAppropriateFaceDetectionValue(settingsStore.state())));
            }
        }
        dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureRegions.class, regionsList));
    }

    private void setAfRegions(List<PointF> regionsList) {
        // Regions and AF mode go into one ChangeSettingAction so they change together; the trigger
        // subscription waits for the store's regions to equal this AutoFocusRegions setting. Null
        // or empty gives AUTO regions with the mode from obtainAppropriateAfModeValue; otherwise
        // the touched regions with AUTO mode.
        cancelTafTimeout();
        Map settingsChanges = new HashMap<>();
        if (regionsList == null || regionsList.isEmpty()) {
            settingsChanges.put(CaptureSettings.AutoFocusRegions.class, CaptureSettings.AutoFocusRegions.AUTO);
            settingsChanges.put(CaptureSettings.AutoFocusMode.class, obtainAppropriateAfModeValue(settingsStore.state()));
        } else {
            settingsChanges.put(CaptureSettings.AutoFocusRegions.class, regionsList);
            settingsChanges.put(CaptureSettings.AutoFocusMode.class, CaptureSettingsValues.AutoFocusValues.AUTO);
        }
        dispatcher.dispatchOnUi(ChangeSettingAction.withValues(settingsChanges));
    }

    /**
     * Arms one 3000 ms timer that dispatches Reset3aAfterTouchAction. It does nothing when AF is
     * LOCKED, a photo is TAKING, the countdown is TICKING, or a reset is already pending. The
     * field is cleared only by cancelTafTimeout; while it is set, further calls return early.
     */
    private void scheduleResetTouch() {
        if (threeAStore.state().afState.status == AfStatus.LOCKED) {
            return;
        }
        if (photoStore.state().status == PhotoState.PhotoStatus.TAKING) {
            return;
        }
        if (timerStore.state().status == TimerState.TimerStatus.TICKING) {
            return;
        }
        if (resetTouchDisposable != null) {
            return;
        }
        // Reset metering 3 s after the touch
        resetTouchDisposable = io.reactivex.Completable.complete()
                .delay(3000L, TimeUnit.MILLISECONDS)
                .doOnComplete(() -> dispatcher.dispatchOnUi(new Reset3aAfterTouchAction()))
                .subscribe();
        track(resetTouchDisposable);
    }

    /**
     * Disposes the pending reset and nulls the field, which lets scheduleResetTouch arm again.
     */
    private void cancelTafTimeout() {
        if (resetTouchDisposable != null) {
            resetTouchDisposable.dispose();
            resetTouchDisposable = null;
        }
    }

    private boolean isAeRegionSupported() {
        // The emptiness check comes first so getCurrentCapabilities is only called once
        // capabilities are present.
        return !cameraStore.state().capabilities.isEmpty() &&
                cameraStore.getCurrentCapabilities().isAeRegionSupported();
    }

    private boolean isAfRegionSupported() {
        return !cameraStore.state().capabilities.isEmpty() && cameraStore.getCurrentCapabilities
                ().isAfRegionSupported();
    }

    /**
     * Video modes come first: a video mode gives CONTINUOUS_VIDEO even with manual focus set.
     * PHOTO_MANUAL with manual focus other than OFF gives OFF; every other case gives
     * CONTINUOUS_PICTURE.
     */
    private CaptureSettingsValues.AutoFocusValues obtainAppropriateAfModeValue(SettingsState settingsState) {
        boolean userHasSelectedOwnFocus = !settingsState.match(CaptureSettings.ManualFocus.class, CaptureSettings.ManualFocus.OFF);
        CameraMode cameraMode = settingsState.getValueOf(Settings.CameraMode.class);
        if (cameraMode.isVideo()) {
            return CaptureSettingsValues.AutoFocusValues.CONTINUOUS_VIDEO;
        } else if (cameraMode == CameraMode.PHOTO_MANUAL && userHasSelectedOwnFocus) {
            return CaptureSettingsValues.AutoFocusValues.OFF;
        }
        return CaptureSettingsValues.AutoFocusValues.CONTINUOUS_PICTURE;
    }

    /**
     * Modes outside isAutoManualOrBeauty always give ON. PHOTO_MANUAL with an exposure time other
     * than AUTO gives OFF, which checkDeferManualAutoExposure turns into the deferred load.
     * Otherwise flash decides: AUTO gives AUTO, ALWAYS_ON gives ALWAYS_FLASH, any other flash
     * value gives ON.
     */
    private CaptureSettingsValues.AutoExposureValues obtainAppropriateAeModeValue(SettingsState settingsState) {
        CameraMode cameraMode = settingsState.getValueOf(Settings.CameraMode.class);
        if (!cameraMode.isAutoManualOrBeauty()) {
            return CaptureSettingsValues.AutoExposureValues.ON;
        } else if (settingsState.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL) && !settingsState.match(CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO)) {
            return CaptureSettingsValues.AutoExposureValues.OFF;
        }
        switch ((PhotoSettingsValues.FlashValues) settingsState.getValueOf(Settings.Flash.class)) {
            case AUTO:
                return CaptureSettingsValues.AutoExposureValues.AUTO;
            case ALWAYS_ON:
                return CaptureSettingsValues.AutoExposureValues.ALWAYS_FLASH;
            default:
                return CaptureSettingsValues.AutoExposureValues.ON;
        }
    }

    /**
     * Gives false outside isPortraitAutoOrBeauty modes. Otherwise true only when the AF mode is
     * not AUTO and, in PHOTO_AUTO, hdrValue.isManualModeEnabled() is false. Example: PHOTO_AUTO
     * with that HDR check true gives false; the same mode with it false and AF in
     * CONTINUOUS_PICTURE gives true.
     */
    private Boolean obtainAppropriateFaceDetectionValue(SettingsState settingsState) {
        CameraMode cameraMode = settingsState.getValueOf(Settings.CameraMode.class);
        if (!cameraMode.isPortraitAutoOrBeauty()) {
            return false;
        }

        CaptureSettingsValues.HdrValues hdrValue = settingsState.getValueOf(CaptureSettings.Hdr.class);
        CaptureSettingsValues.AutoFocusValues autoFocusMode = settingsState.getValueOf(CaptureSettings.AutoFocusMode.class);
        return (!settingsState.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO) || !hdrValue.isManualModeEnabled()) && autoFocusMode != CaptureSettingsValues.AutoFocusValues.AUTO;
    }
}
