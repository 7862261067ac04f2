/*
 * PreviewStore holds the preview's PreviewState and decides when the repeating preview request
 * must be rebuilt. init() connects dispatcher actions and the streams of the other stores to a
 * PreviewController. Surface, buffer, mode and camera-id events pass state() through the
 * controller and keep the returned state with setState. Most other triggers just call
 * onSessionOpened to reapply the preview request. Most streams use distinctUntilChanged, skip(1)
 * or scan so the refresh fires on a change or transition, not on every emission of the source
 * store.
 */
package com.bq.camera3.camera.preview;

import dagger.Lazy;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.processors.PublishProcessor;

import android.annotation.SuppressLint;
import android.hardware.camera2.TotalCaptureResult;

import io.reactivex.Flowable;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraState;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.Request3aTriggerAction;
import com.bq.camera3.camera.hardware.session.HighSpeedSessionOpenedAction;
import com.bq.camera3.camera.hardware.session.SessionOpenedAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.burst.StopBurstAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.TakeBurstAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.opengl.PreviewRenderer;
import com.bq.camera3.camera.opengl.SurfaceTextureBinder;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsMapper;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.capture.PreviewCaptureLens;
import com.bq.camera3.camera.tuning.CreateTuningConfigurationAction;
import com.bq.camera3.flux.Store;

import java.util.concurrent.TimeUnit;

public class PreviewStore extends Store<PreviewState> {

    private final SettingsStore settingsStore;
    private final VideoStore videoStore;
    private final Lazy<PhotoStore> photoStoreLazy;
    private final PanoramaStore panoramaStore;
    private final CameraStore cameraStore;
    private final DualCameraStore dualCameraStore;
    private final ZoomStore zoomStore;
    private final SessionStore sessionStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PreviewCaptureLens previewCaptureLens;
    private final PreviewController previewController;
    /**
     * A PublishProcessor keeps no buffer, so a subscriber sees only the YUV frames pushed after it
     * subscribes.
     */
    private final PublishProcessor<SurfaceTextureBinder.YuvFrame> previewYuvProcessor = PublishProcessor.create();

    PreviewStore(SessionStore sessionStore, SettingsStore settingsStore, VideoStore videoStore,
                 Lazy<PhotoStore> photoStore, PanoramaStore panoramaStore,
                 CameraStore cameraStore, DualCameraStore dualCameraStore, ZoomStore zoomStore,
                 CaptureSettingsMapper captureSettingsMapper, PreviewCaptureLens previewCaptureLens,
                 PreviewController previewController) {
        this.sessionStore = sessionStore;
        this.settingsStore = settingsStore;
        this.videoStore = videoStore;
        this.photoStoreLazy = photoStore;
        this.panoramaStore = panoramaStore;
        this.cameraStore = cameraStore;
        this.dualCameraStore = dualCameraStore;
        this.zoomStore = zoomStore;
        this.captureSettingsMapper = captureSettingsMapper;
        this.previewCaptureLens = previewCaptureLens;
        this.previewController = previewController;
    }

    /**
     * The Disposables returned by the subscribe calls below are discarded, so these subscriptions
     * stay active as long as their sources emit.
     */
    @SuppressLint("CheckResult")
    @Override
    public void init() {
        // Each surface action hands the current state to the controller and stores whatever state
        // it returns.
        dispatcher.subscribe(PreviewSurfaceDestroyedAction.class, previewSurfaceDestroyedAction ->
                setState(previewController.onSurfaceDestroyed(state())));

        dispatcher.subscribe(PreviewSurfaceReadyAction.class, previewSurfaceAvailableAction ->
                setState(previewController.onSurfaceReady(state(), previewSurfaceAvailableAction.surfaceTexture)));

        dispatcher.subscribe(PreviewSurfaceBufferCalculatedAction.class, previewBufferCalculatedAction ->
                setState(previewController.onBufferSizeCalculated(state(), previewBufferCalculatedAction.size)));

        // The restart flag is read from the settings store's current state at emission time, not
        // from the emitted settings. A mode change while the flag is false is consumed by
        // distinctUntilChanged and is not replayed later.
        settingsStore.flowable()
                .map(settingsState -> settingsState.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .filter(newCameraMode -> settingsStore.state().needRestartSessionAfterModeChange)
                .subscribe(newCameraMode ->
                        setState(previewController.onModeChanged(state())));

        // Notify the controller only when the camera id actually changes
        settingsStore.flowable()
                .map(settingsState -> settingsState.getValueOf(Settings.CameraId.class))
                .distinctUntilChanged()
                .scan((lastCameraId, cameraId) -> {
                    if (lastCameraId.equals(cameraId)) {
                        return cameraId;
                    } else {
                        // scan emits the first camera id as its seed without calling this lambda,
                        // so the first id observed never triggers onCameraIdChanged; only later
                        // distinct ids do.
                        setState(previewController.onCameraIdChanged(state()));
                        return cameraId;
                    }
                })
                .subscribe();

        // Opening a session, opening a high-speed session, starting or stopping a burst, and
        // creating a tuning configuration all reapply the preview request through onSessionOpened.
        dispatcher.subscribe(100, SessionOpenedAction.class)
                .subscribe(action -> previewController.onSessionOpened());

        dispatcher.subscribe(100, HighSpeedSessionOpenedAction.class, action -> previewController.onSessionOpened());

        dispatcher.subscribe(100, TakeBurstAction.class, action -> previewController.onSessionOpened());

        dispatcher.subscribe(100, StopBurstAction.class, action -> previewController.onSessionOpened());

        dispatcher.subscribe(CreateTuningConfigurationAction.class, action -> previewController.onSessionOpened());

        // Passes the requested 3A trigger type straight to the controller.
        dispatcher.subscribe(Request3aTriggerAction.class, action ->
                previewController.onTriggerAction(action.triggerType));

        // Zoom changes while the camera is CLOSED are dropped before distinctUntilChanged. After
        // the camera reopens, a zoom equal to the last value that got through does not trigger a
        // refresh.
        zoomStore.flowable()
                .filter(zoomState -> cameraStore.state().status != CameraState.CameraStatus.CLOSED)
                .map(zoomState -> zoomState.currentZoom)
                .distinctUntilChanged()
                .subscribe(zoom -> previewController.onSessionOpened());

        // Refresh the preview when HDR+ gets enabled
        settingsStore.flowable()
                .filter(state -> state.getValueOf(Settings.CameraMode.class).isAutoOrManual())
                .filter(state -> sessionStore.state().status == SessionState.SessionStatus.READY)
                .map(state -> state.match(CaptureSettings.Hdr.class, CaptureSettingsValues.HdrValues.MANUAL_PLUS))
                .distinctUntilChanged()
                .scan((pastHdrPlusEnabled, hdrPlusEnabled) -> {
                    // Only a false-to-true transition refreshes; disabling HDR+ does not. The
                    // first value after subscription is the scan seed and never reaches this
                    // check, so HDR+ already on at start does not refresh here.
                    if (hdrPlusEnabled && !pastHdrPlusEnabled) {
                        previewController.onSessionOpened();
                    }
                    return hdrPlusEnabled;
                })
                .subscribe();

        // throttleLast passes at most one settings state per 100 ms window, the latest one, and
        // observeOn moves the rest of the chain to the main thread. The READY check comes after
        // distinctUntilChanged, so a settings change made while the session is not ready is
        // consumed and not reapplied once it becomes ready.
        settingsStore.flowable()
                .throttleLast(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(state -> !state.resetSettings)
                .filter(state -> cameraStore.getCurrentCapabilities() != null)
                .map(state -> captureSettingsMapper.map(state.settings, previewCaptureLens))
                .distinctUntilChanged()
                .filter(captureSettingsMap -> sessionStore.state().status == SessionState.SessionStatus.READY)
                .subscribe(captureSettingsMap ->
                        previewController.onSessionOpened()
                );

        // Stop the repeating request and refresh the preview once recording starts
        videoStore.flowable()
                .map(videoState -> videoState.videoStatus)
                .distinctUntilChanged()
                .filter(videoStatus -> videoStatus == VideoState.VideoStatus.RECORDING)
                .subscribe(videoStatus -> {
                    // stopRepeating runs before the refresh so the old repeating request is halted
                    // before the controller sets up the recording preview.
                    if (sessionStore.state().captureSession != null) {
                        sessionStore.state().captureSession.stopRepeating();
                    }
                    previewController.onSessionOpened();
                });

        // Fires once each time the panorama status enters PANORAMA_IN_PROGRESS. The repeating
        // request is stopped first and the preview is then refreshed.
        panoramaStore.flowable()
                .map(panoramaState -> panoramaState.status)
                .distinctUntilChanged()
                .filter(panoramaStatus -> panoramaStatus == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .subscribe(panoramaStatus -> {
                    sessionStore.state().captureSession.stopRepeating();
                    previewController.onSessionOpened();
                });

        // Emits only while bokeh mode is active, and refreshes only on a transition to AUX_LINKED,
        // for example unlinked then linked. Staying linked, or losing the link, does nothing.
        dualCameraStore.flowable()
                .filter(dualState -> settingsStore.isDualCamBokehMode())
                .map(dualState -> dualState.dualStatus == DualCameraState.DualStatus.AUX_LINKED)
                .distinctUntilChanged()
                .filter(isDualCamLinked -> isDualCamLinked)
                .subscribe(isDualCamLinked -> previewController.onSessionOpened());

        // skip(1) drops the first microvideo value seen in PHOTO_AUTO, so only a later toggle
        // refreshes the preview.
        settingsStore.flowable()
                .filter(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .map(state -> state.getValueOf(Settings.Microvideo.class))
                .distinctUntilChanged()
                .skip(1)
                .subscribe(microvideoEnabled -> previewController.onSessionOpened());

        // After the initial value is skipped, a JPEG format change in PHOTO_AUTO refreshes only if
        // microvideo is currently enabled.
        settingsStore.flowable()
                .filter(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .map(settingsState -> settingsState.getValueOf(Settings.JpegFormat.class))
                .distinctUntilChanged()
                .skip(1)
                .filter(jpegFormatValues -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled())
                .subscribe(jpegFormatValues -> previewController.onSessionOpened());

        // Same pattern for mirror mode: a change after the first value, in PHOTO_AUTO, with
        // microvideo enabled.
        settingsStore.flowable()
                .filter(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .map(state -> state.getValueOf(Settings.MirrorMode.class))
                .distinctUntilChanged()
                .skip(1)
                .filter(mirror -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled())
                .subscribe(mirror -> previewController.onSessionOpened());

        // Emits true or false on entering or leaving PHOTO_AUTO, after skipping the starting
        // value. It refreshes only when microvideo is on and the session is READY at that moment.
        settingsStore.flowable()
                .map(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .distinctUntilChanged()
                .skip(1)
                .filter(b -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled()
                        && sessionStore.state().status == SessionState.SessionStatus.READY)
                .subscribe(b -> previewController.onSessionOpened());

        // Refresh the preview when a microvideo photo starts or finishes
        photoStoreLazy.get().flowable()
                .filter(photoState -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled()
                        && settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    // && binds tighter than ||, so this refreshes on any new TAKING status, or on
                    // a move from TAKING to a finished status. For example, IDLE, then TAKING,
                    // then a finished status refreshes twice. A first TAKING used as the scan seed
                    // does not refresh.
                    if ((current == PhotoState.PhotoStatus.TAKING) || previous == PhotoState.PhotoStatus.TAKING && current.isFinished()) {
                        previewController.onSessionOpened();
                    }
                    return current;
                })
                .subscribe();

        // Refresh the preview after a flash photo finishes
        photoStoreLazy.get().flowable()
                .filter(photoState -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .map(photoState -> photoState.status)
                .distinctUntilChanged()
                .scan((previous, current) -> {
                    // The flash flag is read from the photo store's current state when the
                    // transition arrives, not from the emitted status.
                    if (photoStoreLazy.get().state().photoWithFlashBeingTaken
                            && previous == PhotoState.PhotoStatus.TAKING && current.isFinished()) {
                        previewController.onSessionOpened();
                    }
                    return current;
                })
                .subscribe();
    }

    public Flowable<TotalCaptureResult> getPreviewFramesFlowable() {
        // Delegates to the controller, which owns the capture-result stream.
        return previewController.getPreviewFramesFlowable();
    }

    public PublishProcessor<SurfaceTextureBinder.YuvFrame> getPreviewYuvProcessor() {
        return previewYuvProcessor;
    }

    /**
     * Binds the store into the generic Store set, binds DefaultPreviewController as the
     * PreviewController, and builds a new PreviewRenderer each time one is requested.
     */
    public static class PreviewStoreModule {

        static Store<?> asStore(PreviewStore previewStore) {
            return previewStore;
        }

        PreviewController providePreviewController(DefaultPreviewController defaultPreviewController) {
            return defaultPreviewController;
        }

        PreviewRenderer createPreviewProcessor() {
            return new PreviewRenderer();
        }
    }
}
