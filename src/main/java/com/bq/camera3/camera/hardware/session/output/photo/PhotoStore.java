/*
 * Keeps the photo pipeline state as a flux store: it listens to dispatcher actions and to the
 * flowables of the camera, session, settings, 3A, storage and battery stores. On each relevant
 * event it passes the current PhotoState to the CaptureRequestBuilder and stores the state
 * returned through setState. Most handlers first check the camera mode from the settings, so photo
 * work is tied to photo modes and pipeline setup to auto or manual modes. Changes to format,
 * resolution, DNG or camera mode release and reconfigure the pipeline, then dispatch a
 * RestartSessionAction when the session is active. init must run to wire every subscription and an
 * interceptor that turns ANY capture requests into concrete ones. The nested PhotoProviders class
 * supplies capture sessions, image matchers and controllers through small factory methods.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.annotation.SuppressLint;
import android.util.Pair;

import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.battery.BatteryState;
import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.codescanner.BarcodeScanner;
import com.bq.camera3.camera.codescanner.CodeScanner;
import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraClosedAction;
import com.bq.camera3.camera.hardware.CameraOpenedAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.auxcamera.AuxPhotosolidOutput;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AeStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.RestartSessionAction;
import com.bq.camera3.camera.hardware.session.SessionOpenedAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.buffer.FormatImageMatcher;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.beauty.BeautyYuvCapture;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSingleCameraProcessor;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehCaptureController;
import com.bq.camera3.camera.hardware.session.output.photo.burst.BurstCaptureController;
import com.bq.camera3.camera.hardware.session.output.photo.burst.StopBurstAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.TakeBurstAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.UpdateBurstCounterAction;
import com.bq.camera3.camera.hardware.session.output.photo.capture.LuckyShotCapture;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrCaptureProcessor2;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrController;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrNeededCapturesTakenAction;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrPhotoOutput;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoEncoder;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoSession;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.StartMicrovideoAction;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.StopMicrovideoAction;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidSource;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.JpegCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrProcessor;
import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.camera.misc.ActivityLaunchedAction;
import com.bq.camera3.camera.preview.FirstPreviewFrameShownAction;
import com.bq.camera3.camera.preview.PreviewSurfaceBufferCalculatedAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.StartTimerAction;
import com.bq.camera3.camera.tuning.CreateTuningConfigurationAction;
import com.bq.camera3.flux.Action;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Interceptor;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;

/**
 * The state is never edited in place by the handlers below; each one builds a new PhotoState,
 * mostly by calling photoController, and publishes it with setState.
 */
public class PhotoStore extends Store<PhotoState> {

    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final SettingsStore settingsStore;
    private final ThreeAStore threeAStore;
    private final StorageStore storageStore;
    private final BatteryStore batteryStore;
    /**
     * Nearly every state transition is delegated to this builder, which takes the current
     * PhotoState and returns the next one.
     */
    private final CaptureRequestBuilder photoController;
    private final CodeScanner codeScanner;
    /**
     * Held lazily: it is resolved only in startTrackingPreviewChanges, and only when the device
     * exposes an HDR result key, so otherwise no HdrController is ever created.
     */
    private final dagger.Lazy<HdrController> autoHdrManager;

    PhotoStore(SessionStore sessionStore, CameraStore cameraStore, SettingsStore settingsStore, ThreeAStore threeAStore,
               StorageStore storageStore, BatteryStore batteryStore,
               CaptureRequestBuilder photoController, dagger.Lazy<HdrController> autoHdrManager,
               CodeScanner codeScanner) {
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.settingsStore = settingsStore;
        this.threeAStore = threeAStore;
        this.storageStore = storageStore;
        this.batteryStore = batteryStore;

        this.photoController = photoController;
        this.codeScanner = codeScanner;
        this.autoHdrManager = autoHdrManager;
    }

    @Override
    public void init() {
        // The subscriptions are set up before the interceptor is added, so nothing here depends on
        // seeing a resolved action during wiring.
        startTrackingActions();
        startTrackingPhotoActions();
        startTrackingPreviewChanges();
        startTrackingSettingsChanges();
        startTracking3aChanges();
        startTrackingScannedCodes();

        // Replaces a photo request of type ANY with a concrete one, taking the battery level into account
        dispatcher.addInterceptor(new Interceptor() {
            @Override
            public Action proceed(Action action, Interceptor.Chain chain) {
                // Only TakePhotoAction with CaptureType.ANY is rewritten; every other action, and
                // photo actions that already name a type, reach chain.proceed unchanged.
                if (action instanceof TakePhotoAction) {
                    TakePhotoAction takePhotoAction = (TakePhotoAction) action;
                    if (takePhotoAction.getParams().captureType == CaptureType.ANY) {
                        // Battery counts as low only for status LOW; any other status sends false
                        // to resolveCaptureType.
                        boolean isLowBattery = batteryStore.state().status == BatteryState.Status.LOW;
                        // The replacement action is built only from the resolved params, so
                        // subscribers of TakePhotoAction never see ANY as long as this interceptor
                        // is in the chain.
                        action = new TakePhotoAction(photoController.resolveCaptureType(takePhotoAction.getParams(),
                                PhotoStore.this.state(), isLowBattery));
                    }
                }
                return chain.proceed(action);
            }
        });
    }

    /**
     * Answers from canTakeMicrovideo on the current state; nothing else is checked here.
     */
    public boolean previewCanUseZsl() {
        return photoController.canTakeMicrovideo(state());
    }

    public boolean isDngEnabled() {
        return photoController.shouldUseDng(state());
    }

    public boolean isHdrEnabled() {
        return photoController.shouldUseHdr(state());
    }

    public boolean isTuningModeActive() {
        // Tuning is on while the settings ask for one of the tuning screens.
        return settingsStore.getValueOf(Settings.HdrTuningDialog.class)
                || settingsStore.getValueOf(Settings.PhotosolidTuningDialog.class)
                || settingsStore.getValueOf(Settings.FaceBeautyTuningDialog.class);
    }

    private void startTrackingActions() {
        // The transient mark is applied to any launch that carries a code scanner request, while
        // the scan tags are replaced only when that request also lists formats; with null formats
        // the existing tags stay.
        dispatcher.subscribe(ActivityLaunchedAction.class, action -> {
            if (action.codeScannerRequest != null) {
                if (action.codeScannerRequest.scanFormats != null) {
                    photoController.setTags(action.codeScannerRequest.scanFormats);
                }
                setState(photoController.markTransient(state()));
            }
        });
        // The preview size is forwarded only while the code scanner is enabled in the state and
        // the mode is a photo mode; sizes reported at other times are dropped, not queued.
        dispatcher.subscribe(PreviewSurfaceBufferCalculatedAction.class)
                .filter(action -> state().codeScannerEnabled && settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> photoController.setPreviewSize(action.size));
        // Configures the pipeline when the camera opens in auto or manual mode. This is also how a
        // mode switch made while the camera was closed gets configured, since the mode-switch
        // handler further down only configures when the camera is already OPENED.
        dispatcher.subscribe(25, CameraOpenedAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual())
                .subscribe(action -> setState(photoController.configure(state())));
        dispatcher.subscribe(PhotoStatusChangedAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> setState(photoController.setState(state(), action.status)));
        dispatcher.subscribe(ChangePendingPhotoStatusAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> setState(photoController.releaseWithState(state(), action.status)));
        // Resets the state first and then releases the pipeline of that reset state, so both steps
        // run on every camera close in a photo mode.
        dispatcher.subscribe(CameraClosedAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> setState(photoController.releasePipeline(photoController.reset(state()))));
        dispatcher.subscribe(HdrNeededCapturesTakenAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> setState(photoController.clearFlag(state())));
        // Flushes on ON_PAUSE in photo modes; the separate ON_PAUSE handler further down also
        // stops a running long-exposure manual capture.
        dispatcher.subscribe(25, LifeCycleAction.class)
                .filter(action -> (LifeCycleAction.Event.ON_PAUSE == action.event) && settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> setState(photoController.flush(state())));
        // An ImageWriter is created only for a reprocessable session in auto or manual mode while
        // the camera status is usable; its input surface comes from the opened session.
        dispatcher.subscribe(5, SessionOpenedAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual() && action.session.isReprocessable())
                .filter(action -> cameraStore.state().status.isUsable())
                .subscribe(action -> setState(photoController.createImageWriter(state(), action.session.getInputSurface())));
        // Pairs each closed session with the camera mode that was active before
        sessionStore.flowable()
                .map(sessionState -> sessionState.status)
                .distinctUntilChanged()
                .filter(status -> status == SessionState.SessionStatus.CLOSED)
                .map(status -> settingsStore.getValueOf(Settings.CameraMode.class))
                .scan((previousMode, currentMode) -> {
                    if (previousMode.isAutoOrManual()) {
                        setState(photoController.abort(state()));
                    }
                    return currentMode;
                })
                .subscribe();
        // Because distinctUntilChanged runs before scan, each call here follows a real mode
        // change, so resume runs only when switching between two different auto or manual modes.
        settingsStore.flowable()
                .map(settingsState -> settingsStore.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .scan((previousMode, currentMode) -> {
                    if (previousMode.isAutoOrManual() && currentMode.isAutoOrManual()) {
                        setState(photoController.resume(state()));
                    }
                    return currentMode;
                })
                .subscribe();
        dispatcher.subscribe(5, LifeCycleAction.class, action -> {
            switch (action.event) {
                case ON_PAUSE:
                    // All three conditions must hold: manual photo mode, an exposure time other
                    // than AUTO, and a photo currently TAKING; otherwise the pause leaves the
                    // capture alone.
                    if (settingsStore.getValueOf(Settings.CameraMode.class) == CameraMode.PHOTO_MANUAL
                            && !settingsStore.getValueOf(CaptureSettings.ExposureTime.class).equals(CaptureSettings.ExposureTime.AUTO)
                            && (state()).status == PhotoState.PhotoStatus.TAKING) {
                        setState(photoController.stopPhoto(state()));
                    }
                    break;
            }
        });
        // Only the first media store item is used, and the isEmpty filter keeps get(0) from
        // running on an empty list.
        storageStore.flowable()
                .map(state -> state.mediaStoreData)
                .distinctUntilChanged()
                .filter(mediaStoreData -> !mediaStoreData.items.isEmpty())
                .subscribe(mediaStoreData -> photoController.setMicrovideoParam(mediaStoreData.items.get(0).localPath, mediaStoreData.items.get(0).dateTaken));

        // Only voice requests whose output mode is PHOTO_AUTO or PORTRAIT are handled; each one
        // adds its own one-shot listener for the first preview frame.
        dispatcher.subscribe(ActivityLaunchedAction.class)
                .filter(action -> action.googleVoiceRequest != null &&
                        (action.googleVoiceRequest.getOutputMode() == CameraMode.PHOTO_AUTO || action.googleVoiceRequest.getOutputMode() == CameraMode.PORTRAIT))
                .subscribe(action -> dispatcher.subscribe(75, FirstPreviewFrameShownAction.class)
                        .filter(firstPreviewAction -> sessionStore.state().status == SessionState.SessionStatus.READY
                                && cameraStore.state().status == CameraState.CameraStatus.OPENED)
                        .take(1l)
                        .subscribe(firstPreviewAction -> {
                            // PORTRAIT always takes the photo at once. PHOTO_AUTO starts the timer
                            // with the configured delay unless the timer setting is OFF.
                            if (action.googleVoiceRequest.getOutputMode() == CameraMode.PHOTO_AUTO &&
                                    !settingsStore.getValueOf(Settings.Timer.class).equals(PhotoSettingsValues.TimerValues.OFF)) {
                                dispatcher.dispatchOnUi(new StartTimerAction(settingsStore.getValueOf(Settings.Timer.class).getTimerDelay(), HardwareKey.GOOGLE_ASSISTANT));
                            } else {
                                dispatcher.dispatchOnUi(new TakePhotoAction(HardwareKey.GOOGLE_ASSISTANT));
                            }
                        }));
    }

    private void startTrackingPhotoActions() {
        // Every photo request goes through takePicture; by the time it arrives, an ANY capture
        // type has already been resolved by the interceptor set up in init.
        dispatcher.subscribe(TakePhotoAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> setState(takePicture(state(), action)));
        dispatcher.subscribe(StopPhotoAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .subscribe(action -> setState(photoController.stopPhoto(state())));
        // Bursts start only in auto or manual mode and only when there is no external camera
        // request in the storage state. Microvideo is enabled on the state first, and that state
        // is what the BURST capture starts from.
        dispatcher.subscribe(TakeBurstAction.class)
                .filter(action -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual()
                && storageStore.state().externalCameraRequest == null)
                .subscribe(action -> setState(takePicture(photoController.enableMicrovideo(state()), new TakePhotoAction(CaptureType.BURST, action.getTriggerSource()))));
        // A stop request arriving while no burst runs is ignored, so disableMicrovideo is not
        // applied twice.
        dispatcher.subscribe(StopBurstAction.class)
                .filter(action -> state().bursting)
                .subscribe(action -> setState(photoController.disableMicrovideo(state())));
        // No mode check: every counter update is passed with its index to setMicrovideoState.
        dispatcher.subscribe(UpdateBurstCounterAction.class)
                .subscribe(action -> setState(photoController.setMicrovideoState(state(), action.getIndex())));
        // Tuning configurations are applied only while one of the tuning dialog settings is on, as
        // checked by isTuningModeActive.
        dispatcher.subscribe(CreateTuningConfigurationAction.class)
                .filter(action -> isTuningModeActive())
                .subscribe(action -> setState(photoController.setTuning(state(), action.tuningConfiguration)));
        // Microvideo start and stop requests are handled only in PHOTO_AUTO mode.
        dispatcher.subscribe(StartMicrovideoAction.class)
                .filter(action -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .subscribe(action -> setState(photoController.startMicrovideo(state())));
        dispatcher.subscribe(StopMicrovideoAction.class)
                .filter(action -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .subscribe(action -> setState(photoController.stopMicrovideo(state())));
    }

    private void startTrackingPreviewChanges() {
        // With no HDR result key, auto HDR readiness is never pushed from here and stays as other
        // handlers set it.
        if (CameraCapabilities.CameraCustomKeys.getHdrResultKey() != null) {
            autoHdrManager.get().observeState();
            // The readiness values are observed on the Android main thread before they reach
            // setState.
            autoHdrManager.get().getShouldProcessSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(enabled -> setState(photoController.setAutoHdrReady(state(), enabled)));
        }
    }

    @SuppressLint("CheckResult")
    private void startTrackingSettingsChanges() {
        // Rear and front are tracked by two streams with opposite isFrontCameraSelected filters,
        // so only the stream for the selected camera emits. Pair.equals compares both members, so
        // a change in either format or resolution passes distinctUntilChanged.
        settingsStore.flowable()
                .filter(state -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual()
                && !photoController.isFrontCameraSelected())
                .map(state -> {
                    PhotoSettingsValues.CameraFormatValues format = settingsStore.getValueOf(Settings.CameraFormatRear.class);
                    CommonSettingsValues.CameraResolutionValues resolution = settingsStore.getValueOf(Settings.CameraResolutionRear.class);
                    return new Pair<>(format, resolution);
                })
                .distinctUntilChanged()
                .filter(pair -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .subscribe(pair -> {
                    // The pipeline is released before configure so the new format or resolution is
                    // applied to fresh readers; the session restart then lets it take effect when
                    // a session is active.
                    setState(photoController.configure(photoController.releasePipeline(state())));
                    if (sessionStore.state().status.isActive()) {
                        dispatcher.dispatchOnUi(new RestartSessionAction());
                    }
                });
        // Mirrors the rear stream above using the front format and resolution settings.
        settingsStore.flowable()
                .filter(state -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual()
                && photoController.isFrontCameraSelected())
                .map(state -> {
                    PhotoSettingsValues.CameraFormatValues format = settingsStore.getValueOf(Settings.CameraFormatFront.class);
                    CommonSettingsValues.CameraResolutionValues resolution = settingsStore.getValueOf(Settings.CameraResolutionFront.class);
                    return new Pair<>(format, resolution);
                })
                .distinctUntilChanged()
                .filter(pair -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .subscribe(pair -> {
                    setState(photoController.configure(photoController.releasePipeline(state())));
                    if (sessionStore.state().status.isActive()) {
                        dispatcher.dispatchOnUi(new RestartSessionAction());
                    }
                });
        // Tracks only whether JPEG_AND_DNG is selected; a change while the camera is OPENED
        // creates or drops the raw reader.
        settingsStore.flowable()
                .filter(state -> settingsStore.getValueOf(Settings.CameraMode.class).isAutoOrManual())
                .map(state -> state.match(Settings.JpegFormat.class, PhotoSettingsValues.JpegFormatValues.JPEG_AND_DNG))
                .distinctUntilChanged()
                .filter(enabled -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
                .subscribe(enabled -> {
                    // A copy of the state is edited so the current state object is not changed
                    // before setState. For example, switching to JPEG_AND_DNG sets rawImageReader
                    // to a new capture reader, and switching away sets it to null.
                    PhotoState newState = new PhotoState(state());
                    newState.rawImageReader = enabled ? photoController.createCaptureReader() : null;
                    setState(newState);
                    if (sessionStore.state().status.isActive()) {
                        dispatcher.dispatchOnUi(new RestartSessionAction());
                    }
                });
        // distinctUntilChanged runs before the filter, so each change to a value other than AUTO
        // clears auto HDR readiness once, while a change back to AUTO does nothing here.
        settingsStore.flowable()
                .map(settingsState -> settingsStore.getValueOf(CaptureSettings.Hdr.class))
                .distinctUntilChanged()
                .filter(values -> values != CaptureSettingsValues.HdrValues.AUTO)
                .subscribe(values -> setState(photoController.setAutoHdrReady(state(), false)));
        // Re-evaluates photosolid use when the HDR setting or the PHOTO_AUTO flag changes, and
        // updates quick shot only when the result differs from needPhotosolid, which avoids
        // setting the same value again.
        settingsStore.flowable()
                .filter(state -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .map(state -> new Pair<>(state.getValueOf(CaptureSettings.Hdr.class), state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)))
                .distinctUntilChanged()
                .map(pair -> photoController.shouldUsePhotoSolid(state()))
                .filter(enabled -> enabled != state().needPhotosolid)
                .subscribe(enabled -> setState(photoController.setQuickShot(state(), enabled)));
        // The bursting filter runs first, so storage statuses are compared only while a burst
        // runs; reaching OUT_OF_SPACE during a burst disables microvideo once.
        storageStore.flowable()
                .filter(storageState -> state().bursting)
                .map(state -> state.status)
                .distinctUntilChanged()
                .filter(status -> status == StorageState.Status.OUT_OF_SPACE)
                .subscribe(status -> setState(photoController.disableMicrovideo(state())));
        // Reacts to switches between photo modes and other camera modes
        FluxUtil.combined(settingsStore, cameraStore)
                .map(s -> settingsStore.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .scan((previousMode, currentMode) -> {
                    // Moves inside the same group, such as PHOTO_AUTO to PHOTO_MANUAL or between
                    // two modes that are not auto or manual, leave the pipeline as it is here.
                    if (previousMode == currentMode) {
                        return currentMode;
                    } else if (previousMode.isAutoOrManual() == currentMode.isAutoOrManual()) {
                        return currentMode;
                    } else if (previousMode.isAutoOrManual() && !currentMode.isAutoOrManual()) {
                        // Leaving auto or manual forces status IDLE on a copied state before the
                        // pipeline is released, so no capture appears to be running in the other
                        // mode.
                        PhotoState newState = new PhotoState(state());
                        newState.status = PhotoState.PhotoStatus.IDLE;
                        setState(photoController.releasePipeline(newState));
                    } else if (cameraStore.state().status == CameraState.CameraStatus.OPENED
                            && !previousMode.isAutoOrManual() && currentMode.isAutoOrManual()) {
                        // Entering auto or manual reconfigures the pipeline only when the camera
                        // is already OPENED; if it is not, the CameraOpenedAction handler
                        // configures it later.
                        setState(photoController.configure(photoController.releasePipeline(state())));
                        // Coming from PORTRAIT on camera "0" skips the session restart unless the
                        // profile's rear portrait is single-camera bokeh (the dual camera's store
                        // reopens the camera itself); every other entry restarts the session.
                        if (previousMode != CameraMode.PORTRAIT || !settingsStore.match(Settings.CameraId.class, "0")
                                || DeviceUtils.getDeviceProfile().lens.supportsRearSingleCameraBokeh()) {
                            dispatcher.dispatchOnUi(new RestartSessionAction());
                        }
                    }
                    return currentMode;
                })
                .subscribe();
    }

    private void startTracking3aChanges() {
        // Skips 3A updates while a photo is TAKING, so the quick shot choice is not changed during
        // a capture; only changes in the AE state and mode pair trigger a new check.
        threeAStore.flowable()
                .filter(threeAState -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto()
                && state().status != PhotoState.PhotoStatus.TAKING)
                .map(threeAState -> new Pair<>(threeAState.aeState.state, threeAState.aeState.mode))
                .distinctUntilChanged()
                .map(threeAReadyStatePair -> photoController.shouldUsePhotoSolid(state()))
                .filter(enabled -> enabled != state().needPhotosolid)
                .subscribe(enabled -> setState(photoController.setQuickShot(state(), enabled)));
        // Unlike the stream above, this one also runs during a capture; it reacts when the
        // combined flag for AF or AE LOCKED changes.
        threeAStore.flowable()
                .filter(threeAState -> settingsStore.getValueOf(Settings.CameraMode.class).isPhoto())
                .map(threeAState -> threeAState.afState.status == AfStatus.LOCKED
                        || threeAState.aeState.status == AeStatus.LOCKED)
                .distinctUntilChanged()
                .map(threeAReadyState -> photoController.shouldUsePhotoSolid(state()))
                .filter(enabled -> enabled != state().needPhotosolid)
                .subscribe(enabled -> setState(photoController.setQuickShot(state(), enabled)));
    }

    private void startTrackingScannedCodes() {
        // Repeated identical scan results are dropped. New ones are moved to the main thread and
        // stored as the location in the state.
        codeScanner.getResults()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> setState(photoController.setLocation(state(), result)));
    }

    private PhotoState takePicture(PhotoState state, TakePhotoAction action) {
        // Delegates to takePhoto; every photo request from the handlers above, burst included,
        // enters the pipeline through here.
        return photoController.takePhoto(state, action);
    }

    /**
     * Factory methods that hand out the concrete objects behind the photo interfaces. Most as and
     * provide methods only return their argument typed as the interface, and the ImageMatcher ones
     * pick an image format from the device profile.
     */
    public static class PhotoProviders {

        PhotoCaptureSession selectHdrProcessor(dagger.Lazy<HdrPhotoOutput> hdrPhotoOutput,
                                               dagger.Lazy<HdrCaptureProcessor2> hdrCaptureProcessor) {
            // Only the chosen Lazy is resolved through get, so the HDR implementation not picked
            // by the device profile is never created here.
            return DeviceUtils.getDeviceProfile().useHdrProcessor2
                    ? hdrCaptureProcessor.get()
                    : hdrPhotoOutput.get();
        }

        PipelineController createPhotoController() {
            // Returns a new controller on each call; providePhotoStatus below does the same, so
            // the two never share an instance.
            return new PipelineController();
        }

        CodeScanner createCodeScanner() {
            return new BarcodeScanner();
        }

        /**
         * Rear mode matches JPEG images, while the front mode below matches YUV, both taken from
         * the device profile's image formats.
         */
        ImageMatcher createRearModeSettings() {
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.jpeg);
        }

        ImageMatcher createFrontModeSettings() {
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.yuv);
        }

        static ImageMatcher createDefaultModeSettings() {
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.jpeg);
        }

        /**
         * Timer, burst and microvideo modes all match the profile's raw format, unlike the JPEG
         * default and portrait matchers.
         */
        static ImageMatcher createTimerModeSettings() {
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.raw);
        }

        static ImageMatcher createBurstModeSettings() {
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.raw);
        }

        static ImageMatcher createMicrovideoModeSettings() {
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.raw);
        }

        static ImageMatcher createPortraitModeSettings() {
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.jpeg);
        }

        PhotoCaptureSession asAuxCameraProcessor(AuxPhotosolidOutput auxCamera) {
            return auxCamera;
        }

        PhotoCaptureSession asPhotoProcessor(JpegCaptureSession photoProcessor) {
            return photoProcessor;
        }

        PhotoCaptureSession asBeautyProcessor(BeautyYuvCapture beautyYuvCapture) {
            return beautyYuvCapture;
        }

        PhotoCaptureSession asBokehProcessor(BokehCaptureController bokehCaptureController) {
            return bokehCaptureController;
        }

        PhotoCaptureSession asBokehAltProcessor(BokehSingleCameraProcessor bokehAltProcessor) {
            return bokehAltProcessor;
        }

        PhotoCaptureSession asBurstProcessor(BurstCaptureController burstCaptureController) {
            return burstCaptureController;
        }

        PhotoCaptureSession asLuckyShotProcessor(LuckyShotCapture luckyShotCapture) {
            return luckyShotCapture;
        }

        PhotoCaptureSession asPhotosolidProcessor(PhotosolidSource photosolidSource) {
            return photosolidSource;
        }

        PhotoCaptureSession asWdrProcessor(WdrProcessor wdrPhotoProcessor) {
            return wdrPhotoProcessor;
        }

        /**
         * The given PhotoOutput is returned as the CaptureRequestBuilder; provideEntry below does
         * the same.
         */
        CaptureRequestBuilder asHdrController(PhotoOutput photoOutput) {
            return photoOutput;
        }

        MicrovideoSession asMicrovideoProcessor(MicrovideoEncoder microvideoEncoder) {
            return microvideoEncoder;
        }

        /**
         * Returns the store as a plain Store, as provideStore below also does.
         */
        Store<?> asStore(PhotoStore phoStore) {
            return phoStore;
        }

        /**
         * Returns the same encoder it receives, as asMicrovideoProcessor does.
         */
        MicrovideoSession provideMicrovideoInfo(MicrovideoEncoder microvideoEncoder) {
            return microvideoEncoder;
        }

        ImageMatcher providePhotoOutput() {
            // Matches JPEG images like the rear, default and portrait matchers above.
            return new FormatImageMatcher(DeviceUtils.getDeviceProfile().imageFormats.jpeg);
        }

        PipelineController providePhotoStatus() {
            return new PipelineController();
        }

        CaptureRequestBuilder provideEntry(PhotoOutput photoOutput) {
            return photoOutput;
        }

        /**
         * Returns the photosolid source as a PhotoCaptureSession, the same as
         * asPhotosolidProcessor.
         */
        PhotoCaptureSession providePhotosolid(PhotosolidSource photosolidSource) {
            return photosolidSource;
        }

        Store<?> provideStore(PhotoStore photoStore) {
            return photoStore;
        }

        /**
         * Returns the WDR processor as a PhotoCaptureSession, the same as asWdrProcessor.
         */
        PhotoCaptureSession provideWdr(WdrProcessor wdrProcessor) {
            return wdrProcessor;
        }
    }
}
