/*
 * Drives dual-camera bokeh from the app's stores. It turns the BokehController on or off as the
 * bokeh setting and camera linkage change, and passes it the blur level, face rectangles and focus
 * point. It also keeps a low-light flag in its own state, based on preview ISO. When the
 * controller reports READY after enabling, a polling loop on its own thread takes master and slave
 * images from DualCameraStore's queues and hands them to processFrames. The loop shuts itself down
 * once the state leaves READY, closing any images still queued, so a later enable can start a
 * fresh loop.
 */
package com.bq.camera3.camera.hardware.bokeh;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;
import android.util.Pair;

import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.Flowable;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraState;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.preview.PreviewState;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.CaptureResultHelper;
import com.bq.camera3.util.DeviceUtils;

public class BokehDualCameraStore extends Store<BokehDualCameraState> {

    private static int FRAMES_TO_SKIP_FOR_PERFORMANCE = 5;

    private final DualCameraStore dualCameraStore;
    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final PreviewStore previewStore;
    private final dagger.Lazy<FaceDetectionStore> faceDetectionStore;
    private final ThreeAStore threeAStore;
    private final BokehController bokehDualCameraController;

    /**
     * Focus point sent when autofocus reports no regions. It stays at the origin until a ready
     * preview size is seen, then becomes the centre of that size.
     */
    private PointF defaultTafPoint = new PointF(0, 0);
    private long lastFrameNumber = 0;
    /**
     * Non-null while the loop from trackCamerasFrames is alive. It is the guard that stops a
     * second loop from starting, and the loop clears it when bokeh stops being READY.
     */
    private io.reactivex.disposables.Disposable previewProcessDisposable;


    BokehDualCameraStore(DualCameraStore dualCameraStore,
                         SettingsStore settingsStore,
                         CameraStore cameraStore,
                         SessionStore sessionStore,
                         PreviewStore previewStore,
                         dagger.Lazy<FaceDetectionStore> faceDetectionStore,
                         ThreeAStore threeAStore,
                         BokehController bokehDualCameraController) {

        this.dualCameraStore = dualCameraStore;
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.previewStore = previewStore;
        this.faceDetectionStore = faceDetectionStore;
        this.threeAStore = threeAStore;
        this.bokehDualCameraController = bokehDualCameraController;
    }


    @Override
    @SuppressLint("CheckResult")
    public void init() {
        // Each call only subscribes; all later work happens as the watched stores emit.
        trackSettingsChanges();
        trackPreviewSizeChanges();
        trackFacesChanges();
        trackTafChanges();
        trackPreviewFrames();
    }


    @SuppressLint("CheckResult")
    private void trackSettingsChanges() {

        // bokeh enabling / disabling
        FluxUtil.combined(settingsStore, dualCameraStore)
            .map(source -> settingsStore.isDualCamBokehMode() && dualCameraStore.state().dualStatus == DualCameraState.DualStatus.CAMERAS_LINKED)
            .distinctUntilChanged().subscribe(enabled -> {
                // Bokeh is wanted only when the dual bokeh setting is on and DualCameraStore
                // reports CAMERAS_LINKED. Because of distinctUntilChanged, enable and disable run
                // only when that answer changes, not on every store emission. The state returned
                // by enable decides whether frames flow: only READY starts the loop.
                if (enabled) {
                    setState(bokehDualCameraController.enable(state()));
                    if (state().status == BokehDualCameraState.Status.READY) {
                        trackCamerasFrames();
                    }
                }
                else {
                    // The frame loop is not stopped here. If the returned state is not READY, the
                    // loop sees this on its next pass and disposes itself.
                    setState(bokehDualCameraController.disable(state()));
                }
            });

        // bokeh blur level
        settingsStore.flowable()
            .filter(state -> settingsStore.isDualCamBokehMode())
            .map((SettingsState state) -> state.getValueOf(Settings.BokehBlur.class))
            .distinctUntilChanged().subscribe(bokehDualCameraController::setBlurLevel);
    }


    @SuppressLint("CheckResult")
    private void trackPreviewSizeChanges() {

        // The preview size is read only when bokeh mode is on and both session and preview are
        // READY, so defaultTafPoint is never taken from a size that is not in use.
        FluxUtil.combined(previewStore, sessionStore)
            .filter(source -> settingsStore.isDualCamBokehMode())
            .filter(store -> sessionStore.state().status == SessionState.SessionStatus.READY &&
                    previewStore.state().status == PreviewState.Status.READY)
            .map(source -> previewStore.state().previewSize)
            .distinctUntilChanged().subscribe(size -> {
                // Uses integer halves of the size: a 1920x1080 preview gives (960, 540), and an
                // odd width such as 1441 gives 720.
                defaultTafPoint = new PointF(size.getWidth() / 2, size.getHeight() / 2);
                timber.log.Timber.d("Default TAF point updated to: %s", defaultTafPoint);
            });
    }


    @SuppressLint("CheckResult")
    private void trackPreviewFrames() {

        // onBackpressureLatest keeps only the newest capture result when the subscriber falls
        // behind. Each passing result becomes a low-light flag, true at ISO 4000 or more, and
        // distinctUntilChanged lets through only changes of that flag.
        previewStore.getPreviewFramesFlowable()
            .onBackpressureLatest()
            .filter(result -> settingsStore.isDualCamBokehMode())
            .filter(result -> sessionStore.state().status == SessionState.SessionStatus.READY &&
                    previewStore.state().status == PreviewState.Status.READY)
            .filter(result -> lastFrameNumber == 0 ||
                    result.getFrameNumber() == 0 ||
                    result.getFrameNumber() - lastFrameNumber >= FRAMES_TO_SKIP_FOR_PERFORMANCE)
            .map(result -> CaptureResultHelper.getIso(result) >= 4000)
            .distinctUntilChanged().onBackpressureLatest()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(enabled -> {
                // Runs on the main thread because of observeOn. The flag is set on a new state
                // built from the current one, not on state() itself.
                BokehDualCameraState newState = new BokehDualCameraState(state());
                newState.lowLight = enabled;
                setState(newState);
            });
    }


    @SuppressLint("CheckResult")
    private void trackFacesChanges() {

        // Faces are forwarded only while bokeh mode is on and this store is READY; the same face
        // list twice in a row is sent once.
        faceDetectionStore.get().flowable()
            .filter(faceDetectionState -> settingsStore.isDualCamBokehMode() &&
                    state().status == BokehDualCameraState.Status.READY)
            .map(faceDetectionState -> faceDetectionState.bokehFaces)
            .distinctUntilChanged().subscribe(bokehDualCameraController::setFaceRects);
    }


    @SuppressLint("CheckResult")
    private void trackTafChanges() {

        threeAStore.flowable()
            .filter(threeAState -> settingsStore.isDualCamBokehMode() &&
                    state().status == BokehDualCameraState.Status.READY)
            .map(threeAState -> threeAState.afState.regionsList)
            .distinctUntilChanged()
            .map(tafRegions -> {
                // Only the first autofocus region is used. MeteringHelper.transformPoint maps it
                // using the lens facing, the sensor orientation and a rectangle the size of the
                // preview as the target area.
                if (!tafRegions.isEmpty()) {

                    Rect activeArraySize = new Rect(0, 0,
                            previewStore.state().previewSize.getWidth(), previewStore.state().previewSize.getHeight());

                    return MeteringHelper.transformPoint(tafRegions.get(0),
                            cameraStore.getCurrentCapabilities().isFrontFacing(),
                            cameraStore.getCurrentCapabilities().getSensorOrientation(),
                            activeArraySize);
                }
                // With no regions, the preview centre is sent. distinctUntilChanged sits before
                // this map, so a change to defaultTafPoint alone is not pushed until the region
                // list changes.
                return defaultTafPoint;
            })
            .subscribe(bokehDualCameraController::setFocusPoint);
    }


    @SuppressLint("CheckResult")
    private void trackCamerasFrames() {
        // Only one frame loop runs at a time; enabling again while a loop is alive does nothing.
        if (previewProcessDisposable != null) return;

        // emits the latest master/slave frames until bokeh is no longer ready, on a thread of its
        // own: the loop polls without pause, which starved the computation timers sharing its thread
        previewProcessDisposable = Flowable.generate((io.reactivex.functions.Consumer<Emitter<Pair<Image, Image>>>) emitter -> {
            // Flowable.generate calls this body once per requested item, so each pass emits at
            // most one pair. Once the store has left READY, queued images are closed so their
            // buffers return to the camera. The loop then disposes itself while holding the
            // controller's lock, and clearing the field lets a later enable start a new loop.
            if (state().status != BokehDualCameraState.Status.READY && previewProcessDisposable != null
                    && !previewProcessDisposable.isDisposed()) {
                dualCameraStore.getMasterLastImagesQueue().forEach(Image::close);
                dualCameraStore.getMasterLastImagesQueue().clear();
                dualCameraStore.getSlaveLastImagesQueue().forEach(Image::close);
                dualCameraStore.getSlaveLastImagesQueue().clear();

                synchronized (bokehDualCameraController.getLock()) {
                    timber.log.Timber.v("Disposing preview  processor");
                    previewProcessDisposable.dispose();
                    previewProcessDisposable = null;
                }
                return;
            }

            // Nothing is paired unless both a master and a slave image are queued. If the device
            // profile has the preview engine disabled, a lone master image is still sent with a
            // null slave. Otherwise the pass emits nothing and generate calls the body again.
            if (dualCameraStore.getMasterLastImagesQueue().isEmpty() || dualCameraStore.getSlaveLastImagesQueue().isEmpty()) {
                if (!DeviceUtils.getDeviceProfile().lens.isPreviewEngineEnabled() && !dualCameraStore.getMasterLastImagesQueue().isEmpty()) {
                    emitter.onNext(new Pair<>(dualCameraStore.getMasterLastImagesQueue().removeLast(), null));
                }
                return;
            }

            // One image is taken from the tail of each queue, so a later pass cannot pick up the
            // same images again.
            Image masterImage = dualCameraStore.getMasterLastImagesQueue().removeLast();
            Image slaveImage = dualCameraStore.getSlaveLastImagesQueue().removeLast();

            emitter.onNext(new Pair<>(masterImage, slaveImage));

        }).onBackpressureDrop(images -> {
            // A pair dropped because the consumer is still busy is closed here; the null checks
            // cover master-only pairs.
            timber.log.Timber.v("Dropping images in bokeh preview due to backpressure");
            if (images.first != null) images.first.close();
            if (images.second != null) images.second.close();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).doOnError(error -> {
            // retry resubscribes after any error, which runs the generator again on a new thread,
            // so one failing pass does not end bokeh preview.
            timber.log.Timber.e("Error obtaining frames for the bokeh preview: " + error);
        }).retry().subscribe(images -> {
            // Frames reach the controller on the loop's thread, not the main thread.
            bokehDualCameraController.processFrames(images.first, images.second);
        });
    }


    /**
     * Adapters that present this store as a generic Store and the preview engine as the
     * BokehController used here.
     */
    public static class DualCameraStoreBinding {

        static Store<?> asStore(BokehDualCameraStore store) {
            return store;
        }

        BokehController toController(BokehPreviewEngine engine) {
            return engine;
        }
    }

}
