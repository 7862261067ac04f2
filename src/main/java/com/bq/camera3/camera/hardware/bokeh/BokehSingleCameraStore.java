/*
 * Runs single-camera bokeh on devices whose profile supports it for the rear or front lens. It
 * builds a preview ImageReader and a snapshot ImageReader for the current camera and rebuilds them
 * when the bokeh scenario, format, resolution or opened camera changes, restarting the session
 * after scenario and format changes. It releases them when bokeh is left or the camera closes.
 * Preview images go into a two-slot deque, which a polling loop on its own thread drains into the
 * BokehFrameListener; snapshot images go to the ImageMatcher. The listener also receives enable,
 * disable and blur-level changes, and an ISO check keeps a low-light flag in this store's state.
 */
package com.bq.camera3.camera.hardware.bokeh;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Pair;
import android.util.Size;

import io.reactivex.Emitter;
import io.reactivex.Flowable;
import io.reactivex.Flowable;

import com.bq.camera3.camera.hardware.CameraClosedAction;
import com.bq.camera3.camera.hardware.CameraOpenedAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.CameraUtils;
import com.bq.camera3.camera.hardware.session.RestartSessionAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.preview.PreviewState;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.CaptureResultHelper;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;

import javax.inject.Inject;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class BokehSingleCameraStore extends Store<BokehSingleCameraState> {

    private static int FRAMES_TO_SKIP_FOR_PERFORMANCE = 5;

    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;

    private final dagger.Lazy<PreviewStore> previewStore;
    private final dagger.Lazy<SessionStore> sessionStore;

    private final BokehFrameListener bokehSingleCameraController;

    private final HandlerProvider handlers;
    private final ImageMatcher imageMatcher;

    private long lastFrameNumber = 0;
    /**
     * Holds at most two preview images, newest at the head. The preview reader pushes with
     * offerFirst and evicts from the tail when full; the frame loop takes from the tail.
     */
    private final BlockingDeque<Image> cameraLastImagesQueue = new LinkedBlockingDeque<>(2);
    /**
     * Non-null while the frame loop is alive. It stops a second loop from starting, and the loop
     * clears it when bokeh stops being READY.
     */
    private io.reactivex.disposables.Disposable previewProcessDisposable;


    @Inject
    BokehSingleCameraStore(SettingsStore settingsStore,
                           CameraStore cameraStore,
                           dagger.Lazy<PreviewStore> previewStore,
                           dagger.Lazy<SessionStore> sessionStore,
                           BokehFrameListener bokehSingleCameraController,
                           HandlerProvider handlers,
                           ImageMatcher imageMatcher) {

        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.previewStore = previewStore;
        this.sessionStore = sessionStore;
        this.bokehSingleCameraController = bokehSingleCameraController;
        this.handlers = handlers;
        this.imageMatcher = imageMatcher;
    }


    @Override
    @SuppressLint("CheckResult")
    public void init() {
        // On devices without single-camera bokeh on either lens, none of the tracking below is set
        // up.
        if (DeviceUtils.getDeviceProfile().lens.supportsRearSingleCameraBokeh()
                || DeviceUtils.getDeviceProfile().lens.supportsFrontSingleCameraBokeh()) {
            trackSettingsChanges();
            trackCameraDeviceChanges();
            trackPreviewFrames();
        }
    }


    @SuppressLint("CheckResult")
    private void trackSettingsChanges() {

        // portrait mode and camera id changes
        FluxUtil.combined(settingsStore, cameraStore)
            .filter(source -> !cameraStore.state().capabilities.isEmpty())
            .map((Store<?> source) -> new BokehScenario(
                    settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT),
                    settingsStore.match(Settings.CameraId.class, "1")))
            .distinctUntilChanged()
            .scan((BokehScenario previous, BokehScenario current) -> {

                // scan passes its first scenario straight through without calling this block, so
                // readers are built here only on a later change. They are rebuilt, and the session
                // restarted, when the new scenario needs bokeh and either both scenarios report
                // isLowLight or both report isNotLowLight. Otherwise, if bokeh was needed before,
                // the readers are released. Returning current makes it the previous scenario for
                // the next call.
                if (current.needsBokeh() && ((current.isLowLight() && previous.isLowLight()) ||
                        (current.isNotLowLight() && previous.isNotLowLight()))) {

                    // creating image reader and restart session only when the scenario is statically valid
                    setState(createImageReaders(releaseImageReaders(state())));
                    dispatcher.dispatchOnUi(new RestartSessionAction());
                }
                else if (previous.needsBokeh()) {
                    setState(releaseImageReaders(state()));
                }
                return current;
            })
            .subscribe();

        // format or resolution changes in bokeh mode
        FluxUtil.combined(settingsStore, cameraStore)
            .filter(source -> !cameraStore.state().capabilities.isEmpty() && settingsStore.isSingleCamBokehMode())
            .map(source -> {
                // Format and resolution come from the front or rear setting, depending on the
                // current camera's facing. The pair is compared as a whole, so a change in either
                // one counts.
                Class formatSettingClass = cameraStore.getCurrentCapabilities().isFrontFacing() ?
                        Settings.CameraFormatFront.class :
                        Settings.CameraFormatRear.class;

                Class resolutionSettingClass = cameraStore.getCurrentCapabilities().isFrontFacing() ?
                        Settings.CameraResolutionFront.class :
                        Settings.CameraResolutionRear.class;

                PhotoSettingsValues.CameraFormatValues cameraFormat = (PhotoSettingsValues.CameraFormatValues) settingsStore
                        .state().settings.get(formatSettingClass).value();

                String cameraResolution = settingsStore
                        .state().settings.get(resolutionSettingClass).value().toString();

                return new Pair<>(cameraFormat, cameraResolution);
            })
            .distinctUntilChanged()
            .skip(1L)
            .subscribe(formatAndResolution -> {
                // skip(1) drops the first distinct pair this subscription ever sees, so that value
                // alone never rebuilds anything. Each later change rebuilds both readers and
                // restarts the session.
                setState(createImageReaders(releaseImageReaders(state())));
                dispatcher.dispatchOnUi(new RestartSessionAction());
            });

        // bokeh enabling and disabling
        FluxUtil.combined(settingsStore, sessionStore.get(), cameraStore)
            .map(source -> settingsStore.isSingleCamBokehMode() &&
                    cameraStore.state().status == CameraState.CameraStatus.OPENED &&
                    sessionStore.get().state().status == SessionState.SessionStatus.READY)
            .distinctUntilChanged().subscribe(enabled -> {
                // Bokeh is enabled only when single bokeh mode is on, the camera is OPENED and the
                // session is READY; distinctUntilChanged limits calls to changes of that answer.
                // onFrame returns the state for turning on, and the frame loop starts only if that
                // state is READY. onResult returns the state for turning off; if it is not READY,
                // the loop stops itself on its next pass.
                if (enabled) {
                    setState(bokehSingleCameraController.onFrame(state()));
                    if (state().status == BokehSingleCameraState.PreviewStatus.READY) {
                        trackCameraFramesToProcessBokehPreview();
                    }
                }
                else {
                    setState(bokehSingleCameraController.onResult(state()));
                }
            });

        // bokeh blur level
        settingsStore.flowable()
            .filter(state -> settingsStore.isSingleCamBokehMode())
            .map((SettingsState state) -> state.getValueOf(Settings.BokehBlur.class))
            .distinctUntilChanged().subscribe(bokehSingleCameraController::onBlurLevel);
    }


    @SuppressLint("CheckResult")
    private void trackCameraDeviceChanges() {

        // Opening a camera in bokeh mode rebuilds both readers for that device's capabilities.
        // Closing it releases them and empties the preview queue.
        dispatcher.subscribe(25, CameraOpenedAction.class)
                .filter(cameraOpenedAction -> settingsStore.isSingleCamBokehMode())
                .subscribe(action -> setState(createImageReaders(releaseImageReaders(state()))));

        dispatcher.subscribe(CameraClosedAction.class)
                .filter(cameraClosedAction -> settingsStore.isSingleCamBokehMode())
                .subscribe(action -> setState(releaseImageReaders(state())));
    }


    @SuppressLint("CheckResult")
    private void trackPreviewFrames() {

        // Low light here means ISO 3000 or more. Only changes of that flag reach the subscriber,
        // which sets it on a new state on the main thread.
        previewStore.get().getPreviewFramesFlowable()
            .onBackpressureLatest()
            .filter(result -> settingsStore.isSingleCamBokehMode())
            .filter(result -> sessionStore.get().state().status == SessionState.SessionStatus.READY &&
                    previewStore.get().state().status == PreviewState.Status.READY)
            .filter(result -> lastFrameNumber == 0 ||
                    result.getFrameNumber() == 0 ||
                    result.getFrameNumber() - lastFrameNumber >= FRAMES_TO_SKIP_FOR_PERFORMANCE)
            .map(result -> CaptureResultHelper.getIso(result) >= 3000)
            .distinctUntilChanged().onBackpressureLatest()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(enabled -> {
                 BokehSingleCameraState newState = new BokehSingleCameraState(state());
                 newState.isLowLightScenarioForBokeh = enabled;
                 setState(newState);
            });
    }


    private void trackCameraFramesToProcessBokehPreview() {
        // Enabling again while a loop is alive does nothing.
        if (previewProcessDisposable != null) return;

        // emits the latest preview frame until bokeh is no longer ready, on a thread of its own:
        // the loop polls without pause, which starved the computation timers sharing its thread
        previewProcessDisposable = Flowable.generate((io.reactivex.functions.Consumer<Emitter<Image>>) emitter -> {
            // Each generate pass emits at most one image. Once the state is not READY, queued
            // preview images are closed, and the loop disposes itself while holding the listener's
            // lock. Clearing the field lets a later enable start another loop.
            if (state().status != BokehSingleCameraState.PreviewStatus.READY && previewProcessDisposable != null
                    && !previewProcessDisposable.isDisposed()) {
                cameraLastImagesQueue.forEach(Image::close);
                cameraLastImagesQueue.clear();
                synchronized (bokehSingleCameraController.getLock()) {
                    timber.log.Timber.v("Disposing preview processor for single camera bokeh");
                    previewProcessDisposable.dispose();
                    previewProcessDisposable = null;
                }
                return;
            }

            // An empty queue emits nothing, and generate calls this body again straight away.
            if (cameraLastImagesQueue.isEmpty()) return;
            // removeLast takes the tail, which is the older image when two are queued. For
            // example, after B then C are pushed, the deque is [C, B]; B is emitted and C stays.
            emitter.onNext(cameraLastImagesQueue.removeLast());

        }).onBackpressureDrop(image -> {
            // Dropped images are closed so the preview reader can reuse their buffers.
            timber.log.Timber.v("Dropping images in single camera bokeh preview due to backpressure");
            if (image != null) image.close();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).doOnError(error -> {
            // retry resubscribes after any error, which starts the generator again on a new
            // thread, so one failing pass does not end preview processing.
            timber.log.Timber.e("Error obtaining frames for the single camera bokeh preview: " + error);
        }).retry().subscribe(image -> {
            // Each image reaches the listener on the loop's thread.
            bokehSingleCameraController.onImage(image);
        });
    }


    /**
     * Builds both readers for the current camera on a new state derived from previousState.
     * Callers pass in a state that has already been released, so open readers are never
     * overwritten. The preview size comes from the chosen format via CameraUtils.previewSizeFor.
     */
    private BokehSingleCameraState createImageReaders(BokehSingleCameraState previousState) {

        Class formatSettingClass = cameraStore.getCurrentCapabilities().isFrontFacing() ?
                Settings.CameraFormatFront.class :
                Settings.CameraFormatRear.class;

        PhotoSettingsValues.CameraFormatValues cameraFormat = (PhotoSettingsValues.CameraFormatValues) settingsStore
                .state().settings.get(formatSettingClass).value();

        BokehSingleCameraState newState = new BokehSingleCameraState(previousState);
        newState.previewSize = CameraUtils.previewSizeFor(cameraFormat);

        newState.imageReaderPreview = createPreviewImageReader(cameraLastImagesQueue, newState.previewSize);

        CommonSettingsValues.CameraResolutionValues cameraResolution;
        if (cameraStore.getCurrentCapabilities().isFrontFacing()) {

            cameraResolution = settingsStore
                    .getValueOf(Settings.CameraResolutionFront.class);

            // On the front lens, when the device profile sets frontBokehMinimum8Mp, any resolution
            // whose enum ordinal is below RES_8MP is raised to RES_8MP. The test uses enum order,
            // not pixel counts.
            if (DeviceUtils.getDeviceProfile().frontBokehMinimum8Mp &&
                    cameraResolution.ordinal() < CommonSettingsValues.CameraResolutionValues.RES_8MP.ordinal()) {
                cameraResolution = CommonSettingsValues.CameraResolutionValues.RES_8MP;
            }

        } else {
            cameraResolution = settingsStore
                    .getValueOf(Settings.CameraResolutionRear.class);
        }

        // The snapshot size is the size closest to the format and resolution label, taken from the
        // capabilities of the camera id in settings. A null size leaves imageReaderSnapshot null.
        newState.imageReaderSnapshot = createSnapshotImageReader(
                settingsStore.getValueOf(Settings.CameraId.class),
                cameraStore.state().capabilities.get(
                        settingsStore.getValueOf(Settings.CameraId.class))
                        .findClosestSizeForFormat(cameraFormat, cameraResolution.toString()));

        return newState;
    }


    /**
     * Creates a YUV_420_888 reader holding up to 30 images. Its callback runs on the capture
     * processing handler and pushes each image into imagesQueue. Returns null when previewSize is
     * null.
     */
    private ImageReader createPreviewImageReader(BlockingDeque<Image> imagesQueue, Size previewSize) {
        ImageReader previewImageReader = null;

        if (previewSize != null) {
            previewImageReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(),
                    ImageFormat.YUV_420_888, 30);

            previewImageReader.setOnImageAvailableListener(reader -> {
                // acquireLatestImage returns the newest pending image and closes older ones, or
                // null when none is ready.
                Image previewImage = reader.acquireLatestImage();
                if (previewImage == null) return;

                if (imagesQueue != null) {
                    // When the deque is full, the tail image is removed and closed to make room,
                    // so at most two images stay open here. For example, [B, A] plus a new C gives
                    // [C, B], with A closed. Without a queue, the image is closed at once.
                    if (!imagesQueue.offerFirst(previewImage)) {
                        imagesQueue.removeLast().close();
                        imagesQueue.offerFirst(previewImage);
                    }
                }
                else {
                    previewImage.close();
                }

            }, handlers.getCaptureProcessingHandler());
        }

        return previewImageReader;
    }


    /**
     * Creates a YUV_420_888 reader holding up to 5 images for full-size captures, or returns null
     * when snapshotSize is null. Images go to the ImageMatcher only while single bokeh mode is on.
     */
    private ImageReader createSnapshotImageReader(String cameraId, Size snapshotSize) {
        ImageReader snapshotImageReader = null;

        if (snapshotSize != null) {
            snapshotImageReader = ImageReader.newInstance(snapshotSize.getWidth(), snapshotSize.getHeight(),
                    ImageFormat.YUV_420_888, 5);

            snapshotImageReader.setOnImageAvailableListener(reader -> {
                Image raw10ImageForBokeh = reader.acquireLatestImage();
                if (raw10ImageForBokeh == null) return;

                if (settingsStore.isSingleCamBokehMode()) {
                    imageMatcher.addImage(raw10ImageForBokeh);
                }

            }, handlers.getCaptureCallbackHandler());
        }

        return snapshotImageReader;
    }


    /**
     * Each reader's surface is released and the reader closed before its field is cleared. The
     * preview queue is then closed and emptied so no image from an old reader stays queued. Works
     * on a new state built from previousState, which callers store with setState.
     */
    private BokehSingleCameraState releaseImageReaders(BokehSingleCameraState previousState) {
        BokehSingleCameraState newState = new BokehSingleCameraState(previousState);

        if (newState.imageReaderPreview != null) {
            newState.imageReaderPreview.getSurface().release();
            newState.imageReaderPreview.close();
            newState.imageReaderPreview = null;
        }

        if (newState.imageReaderSnapshot != null) {
            newState.imageReaderSnapshot.getSurface().release();
            newState.imageReaderSnapshot.close();
            newState.imageReaderSnapshot = null;
        }
        cameraLastImagesQueue.forEach(Image::close);
        cameraLastImagesQueue.clear();

        return newState;
    }


    @Module
    public static class SingleCameraStoreBinding {

        public static Store<?> asStore(BokehSingleCameraStore store) {
            return store;
        }

        @Provides
        public BokehFrameListener toController(BokehSingleCameraEngine engine) {
            return engine;
        }
    }
}
