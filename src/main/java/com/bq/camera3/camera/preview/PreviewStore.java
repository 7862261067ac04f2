package com.bq.camera3.camera.preview;

import android.annotation.SuppressLint;
import android.hardware.camera2.TotalCaptureResult;

import b.b.h_2;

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

/**
 * Flux store that turns camera, session, settings, zoom, video, panorama, dual-camera and photo
 * changes into preview state updates or preview refreshes, always through the PreviewController.
 */
public class PreviewStore extends Store<PreviewState> {

    private final SettingsStore settingsStore;
    private final VideoStore videoStore;
    /**
     * Held lazily and only resolved inside init(), so the PhotoStore is not needed when this store
     * is constructed.
     */
    private final a.a_2<PhotoStore> photoStoreLazy;
    private final PanoramaStore panoramaStore;
    private final CameraStore cameraStore;
    private final DualCameraStore dualCameraStore;
    private final ZoomStore zoomStore;
    private final SessionStore sessionStore;
    private final CaptureSettingsMapper captureSettingsMapper;
    private final PreviewCaptureLens previewCaptureLens;
    private final PreviewController previewController;
    /**
     * Created once per store and handed out as is by getPreviewYuvProcessor, so every caller
     * shares the same processor.
     */
    private final b.b.h.b_2<SurfaceTextureBinder.YuvFrame> previewYuvProcessor = b.b.h.b_2.k();

    PreviewStore(SessionStore sessionStore, SettingsStore settingsStore, VideoStore videoStore,
                 a.a_2<PhotoStore> photoStore, PanoramaStore panoramaStore,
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

    @SuppressLint("CheckResult")
    @Override
    public void init() {
        // The three surface actions replace the state with whatever the controller returns, so the
        // controller owns those transitions.
        dispatcher.subscribe(PreviewSurfaceDestroyedAction.class, previewSurfaceDestroyedAction ->
                setState(previewController.onSurfaceDestroyed(state())));

        dispatcher.subscribe(PreviewSurfaceReadyAction.class, previewSurfaceAvailableAction ->
                setState(previewController.onSurfaceReady(state(), previewSurfaceAvailableAction.surfaceTexture)));

        dispatcher.subscribe(PreviewSurfaceBufferCalculatedAction.class, previewBufferCalculatedAction ->
                setState(previewController.onBufferSizeCalculated(state(), previewBufferCalculatedAction.size)));

        // A mode change only reaches the controller when the settings state asks for a session
        // restart; other mode changes leave the preview untouched.
        settingsStore.flowable()
                .b(settingsState -> settingsState.getValueOf(Settings.CameraMode.class))
                .c()
                .a(newCameraMode -> settingsStore.state().needRestartSessionAfterModeChange)
                .d(newCameraMode ->
                        setState(previewController.onModeChanged(state())));

        // Notify the controller only when the camera id actually changes
        settingsStore.flowable()
                .b(settingsState -> settingsState.getValueOf(Settings.CameraId.class))
                .c()
                .a((lastCameraId, cameraId) -> {
                    // The accumulator has to return the new id, or the next comparison would run
                    // against a stale value.
                    if (lastCameraId.equals(cameraId)) {
                        return cameraId;
                    } else {
                        setState(previewController.onCameraIdChanged(state()));
                        return cameraId;
                    }
                })
                .b();

        // Session open, burst start and stop, tuning and zoom changes all end in the same preview
        // refresh through onSessionOpened.
        dispatcher.subscribe(100, SessionOpenedAction.class)
                .d(action -> previewController.onSessionOpened());

        dispatcher.subscribe(100, HighSpeedSessionOpenedAction.class, action -> previewController.onSessionOpened());

        dispatcher.subscribe(100, TakeBurstAction.class, action -> previewController.onSessionOpened());

        dispatcher.subscribe(100, StopBurstAction.class, action -> previewController.onSessionOpened());

        dispatcher.subscribe(CreateTuningConfigurationAction.class, action -> previewController.onSessionOpened());

        dispatcher.subscribe(Request3aTriggerAction.class, action ->
                previewController.onTriggerAction(action.triggerType));

        // Zoom changes are dropped while the camera is CLOSED, so no refresh is asked of a camera
        // that is not open.
        zoomStore.flowable()
                .a(zoomState -> cameraStore.state().status != CameraState.CameraStatus.CLOSED)
                .b(zoomState -> zoomState.currentZoom)
                .c()
                .d(zoom -> previewController.onSessionOpened());

        // Refresh the preview when HDR+ gets enabled
        settingsStore.flowable()
                .a(state -> state.getValueOf(Settings.CameraMode.class).isAutoOrManual())
                .a(state -> sessionStore.state().status == SessionState.SessionStatus.READY)
                .b(state -> state.match(CaptureSettings.Hdr.class, CaptureSettingsValues.HdrValues.MANUAL_PLUS))
                .c()
                .a((pastHdrPlusEnabled, hdrPlusEnabled) -> {
                    // Only the off-to-on edge triggers a refresh; turning HDR+ off does nothing
                    // here.
                    if (hdrPlusEnabled && !pastHdrPlusEnabled) {
                        previewController.onSessionOpened();
                    }
                    return hdrPlusEnabled;
                })
                .b();

        // Bursts of settings changes are throttled to a 100 ms window before they are mapped.
        // Settings resets and states without camera capabilities are skipped, and only a changed
        // capture-settings map on a READY session leads to a refresh.
        settingsStore.flowable()
                .e(100, TimeUnit.MILLISECONDS)
                .a(b.b.a.b.a_2.a())
                .a(state -> !state.resetSettings)
                .a(state -> cameraStore.getCurrentCapabilities() != null)
                .b(state -> captureSettingsMapper.map(state.settings, previewCaptureLens))
                .c()
                .a(captureSettingsMap -> sessionStore.state().status == SessionState.SessionStatus.READY)
                .d(captureSettingsMap ->
                        previewController.onSessionOpened()
                );

        // Stop the repeating request and refresh the preview once recording starts
        videoStore.flowable()
                .b(videoState -> videoState.videoStatus)
                .c()
                .a(videoStatus -> videoStatus == VideoState.VideoStatus.RECORDING)
                .d(videoStatus -> {
                    // The session may not exist yet when recording starts, so it is checked before
                    // the repeating request is stopped.
                    if (sessionStore.state().captureSession != null) {
                        sessionStore.state().captureSession.stopRepeating();
                    }
                    previewController.onSessionOpened();
                });

        panoramaStore.flowable()
                .b(panoramaState -> panoramaState.status)
                .c()
                .a(panoramaStatus -> panoramaStatus == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .d(panoramaStatus -> {
                    // Unlike the video branch, this one has no null check, so a panorama in
                    // progress assumes a live capture session.
                    sessionStore.state().captureSession.stopRepeating();
                    previewController.onSessionOpened();
                });

        // Only the transition into AUX_LINKED in bokeh mode refreshes the preview; unlinking is
        // filtered out.
        dualCameraStore.flowable()
                .a(dualState -> settingsStore.isDualCamBokehMode())
                .b(dualState -> dualState.dualStatus == DualCameraState.DualStatus.AUX_LINKED)
                .c()
                .a(isDualCamLinked -> isDualCamLinked)
                .d(isDualCamLinked -> previewController.onSessionOpened());

        // The first value is skipped, so only real changes of the microvideo switch in auto photo
        // mode refresh the preview, not its initial value.
        settingsStore.flowable()
                .a(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .b(state -> state.getValueOf(Settings.Microvideo.class))
                .c()
                .b(1)
                .d(microvideoEnabled -> previewController.onSessionOpened());

        // JPEG format changes need a refresh only while microvideo is on; the first emitted value
        // is skipped.
        settingsStore.flowable()
                .a(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .b(settingsState -> settingsState.getValueOf(Settings.JpegFormat.class))
                .c()
                .b(1)
                .a(jpegFormatValues -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled())
                .d(jpegFormatValues -> previewController.onSessionOpened());

        // Mirror mode changes need a refresh only while microvideo is on; the first emitted value
        // is skipped.
        settingsStore.flowable()
                .a(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .b(state -> state.getValueOf(Settings.MirrorMode.class))
                .c()
                .b(1)
                .a(mirror -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled())
                .d(mirror -> previewController.onSessionOpened());

        // Entering or leaving auto photo mode refreshes the preview only with microvideo on and a
        // READY session.
        settingsStore.flowable()
                .b(state -> state.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .c()
                .b(1)
                .a(b -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled()
                        && sessionStore.state().status == SessionState.SessionStatus.READY)
                .d(b -> previewController.onSessionOpened());

        // Refresh the preview when a microvideo photo starts or finishes
        photoStoreLazy.get().flowable()
                .a(photoState -> settingsStore.getValueOf(Settings.Microvideo.class).isEnabled()
                        && settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .b(photoState -> photoState.status)
                .c()
                .a((previous, current) -> {
                    // This fires on every change into TAKING, and on the move from TAKING into any
                    // finished status.
                    if ((current == PhotoState.PhotoStatus.TAKING) || previous == PhotoState.PhotoStatus.TAKING && current.isFinished()) {
                        previewController.onSessionOpened();
                    }
                    return current;
                })
                .b();

        // Refresh the preview after a flash photo finishes
        photoStoreLazy.get().flowable()
                .a(photoState -> settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO))
                .b(photoState -> photoState.status)
                .c()
                .a((previous, current) -> {
                    // The flash flag is read when the status changes, not taken from the emitted
                    // state.
                    if (photoStoreLazy.get().state().photoWithFlashBeingTaken
                            && previous == PhotoState.PhotoStatus.TAKING && current.isFinished()) {
                        previewController.onSessionOpened();
                    }
                    return current;
                })
                .b();
    }

    public h_2<TotalCaptureResult> getPreviewFramesFlowable() {
        return previewController.getPreviewFramesFlowable();
    }

    public b.b.h.b_2<SurfaceTextureBinder.YuvFrame> getPreviewYuvProcessor() {
        return previewYuvProcessor;
    }

    /**
     * Dagger bindings: the store is registered as a generic Store, and DefaultPreviewController is
     * the PreviewController used.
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
