/*
 * Keeps the face detection state in a flux store and drives it from session, settings and
 * preview-frame streams set up in init. Session status, camera mode changes and the FaceDetection
 * setting each switch the state between ENABLED and a full reset. Preview capture results are
 * thinned by frame distance and a 100 ms sample. Their face statistics go to the
 * FaceDetectionController, and the returned regions are written into a fresh copy of the state on
 * the main thread. Every change copies the current state and sets the copy rather than editing the
 * state in place.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.flux.Store;
import com.bq.camera3.flux.StoreProperties;

import java.util.concurrent.TimeUnit;

/**
 * Store that handles face detection metering regions. Note that does not handle focus or exposure
 * regions, only face detection.
 */
@SuppressWarnings("checkstyle:abbreviationaswordinname")
public class FaceDetectionStore extends Store<FaceDetectionState> {

    private final PreviewStore previewStore;
    private final FaceDetectionController faceDetectionController;
    private final SessionStore sessionStore;
    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;

    /**
     * Face array from the latest processed capture result, written in the map step just before it
     * is handed to the controller.
     */
    private Face[] currentFacesDetected;
    /**
     * Frame number of the last result passed to the controller. 0 means none has been processed
     * yet, which lets the next frame through.
     */
    private long lastFrameNumber = 0L;

    /* package */ FaceDetectionStore(SettingsStore settingsStore,
                                     SessionStore sessionStore,
                                     CameraStore cameraStore,
                                     PreviewStore previewStore,
                                     FaceDetectionController faceDetectionController) {
        this.settingsStore = settingsStore;
        this.sessionStore = sessionStore;
        this.cameraStore = cameraStore;
        this.previewStore = previewStore;
        this.faceDetectionController = faceDetectionController;

    }

    @Override
    public StoreProperties properties() {
        return StoreProperties.AFTER_SESSION;
    }

    @SuppressLint("CheckResult")
    @Override
    public void init() {

        // Session subscription: READY enables detection only if the FaceDetection setting is on,
        // and CLOSED or ERROR resets the state. The mode filter ignores session changes in other
        // modes, and distinctUntilChanged skips repeated statuses.
        sessionStore.flowable()
                .filter(state ->
                    settingsStore.getValueOf(Settings.CameraMode.class).isPortraitAutoOrBeauty())
                .map(s -> s.status)
                .distinctUntilChanged()
                .subscribe(sessionStatus -> {
                    switch (sessionStatus) {
                        case READY:
                            if (settingsStore.getValueOf(CaptureSettings.FaceDetection.class)) {
                                // Copies the current state so that any faces already held are kept
                                // and only the status changes.
                                FaceDetectionState nextState = new FaceDetectionState(state());
                                nextState.status = FaceDetectionState.FaceDetectionStatus.ENABLED;
                                setState(nextState);
                            }
                            break;
                        case CLOSED:
                        case ERROR:
                            setState(new FaceDetectionState(state()).reset());
                            break;
                        default:
                            break;
                    }});

        // Tracks camera mode transitions with scan, which passes the first mode through without
        // running the accumulator. Moving from PHOTO_MANUAL to PHOTO_AUTO enables detection if the
        // camera is opened, the session is ready and the setting is on. Otherwise, if the previous
        // mode was portrait-auto-or-beauty, the state is reset. Returning cameraMode makes it the
        // previous mode for the next change.
        settingsStore.flowable().map(s -> s.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged().scan((prevCameraMode, cameraMode) -> {
            if (prevCameraMode == CameraMode.PHOTO_MANUAL
                    && cameraMode == CameraMode.PHOTO_AUTO
                    && cameraStore.state().status == CameraState.CameraStatus.OPENED
                    && sessionStore.state().status == SessionState.SessionStatus.READY
                    && settingsStore.getValueOf(CaptureSettings.FaceDetection.class)) {
                FaceDetectionState nextState = new FaceDetectionState(state());
                nextState.status = FaceDetectionState.FaceDetectionStatus.ENABLED;
                setState(nextState);
            } else if (prevCameraMode.isPortraitAutoOrBeauty()) {
                setState(new FaceDetectionState(state()).reset());
            }
            return cameraMode;
        }).subscribe();

        // Toggling the FaceDetection setting while in a portrait-auto-or-beauty mode either
        // enables detection, keeping current faces, or resets the state.
        settingsStore.flowable()
                .filter(s -> s.getValueOf(Settings.CameraMode.class).isPortraitAutoOrBeauty())
                .map(state -> state.getValueOf(CaptureSettings.FaceDetection.class)).distinctUntilChanged()
                .subscribe(isFaceDetectionEnabled -> {
                    FaceDetectionState nextState;
                    if (isFaceDetectionEnabled) {
                        nextState = new FaceDetectionState(state());
                        nextState.status = FaceDetectionState.FaceDetectionStatus.ENABLED;
                    } else {
                        nextState = new FaceDetectionState(state()).reset();
                    }
                    setState(nextState);
                });

        // Frame pipeline. The first filter drops frames unless detection is ENABLED, the mode is
        // portrait-auto-or-beauty and the session is READY.
        previewStore.getPreviewFramesFlowable()
                .onBackpressureLatest()
                .filter((io.reactivex.functions.Predicate<TotalCaptureResult>) result -> state().status == FaceDetectionState.FaceDetectionStatus.ENABLED
                        && settingsStore.getValueOf(Settings.CameraMode.class).isPortraitAutoOrBeauty()
                        && sessionStore.state().status == SessionState.SessionStatus.READY)

                .filter(result -> lastFrameNumber == 0L || result.getFrameNumber() == 0L
                        || result.getFrameNumber() - lastFrameNumber >= MeteringHelper.defaultRegionSize)
                .sample(100, TimeUnit.MILLISECONDS)
                .map(result -> {
                    lastFrameNumber = result.getFrameNumber();
                    // STATISTICS_FACES may be absent from a result. The controller treats a null
                    // array as no faces.
                    currentFacesDetected = result.get(CaptureResult.STATISTICS_FACES);
                    return faceDetectionController.detectFaces(state(), currentFacesDetected);
                })
                .onBackpressureLatest()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .filter(result -> state().status == FaceDetectionState.FaceDetectionStatus.ENABLED
                        && settingsStore.getValueOf(Settings.CameraMode.class).isPortraitAutoOrBeauty()
                        && sessionStore.state().status == SessionState.SessionStatus.READY)
                .subscribe(result -> {
                    FaceDetectionState nextState = new FaceDetectionState(state());
                    // A null field means the controller set nothing for that list, so the previous
                    // list stays. The lists it does set are new on each call, so the state does
                    // not share them with the controller's reused result object.
                    if (result.faces != null) {
                        nextState.faces = result.faces;
                    }
                    if (result.bokehFaces != null) {
                        nextState.bokehFaces = result.bokehFaces;
                    }
                    setState(nextState);
                    });
    }

    /**
     * Dagger module that exposes this store as a Store and the controller implementation as the
     * FaceDetectionController binding.
     */
    public static class FaceDetectionStoreModule {

        static Store<?> provideStore(FaceDetectionStore faceDetectionStore) {
            return faceDetectionStore;
        }

        FaceDetectionController provideFaceDetectionController(
                FaceDetectionControllerImpl controller) {
            return controller;
        }
    }
}
