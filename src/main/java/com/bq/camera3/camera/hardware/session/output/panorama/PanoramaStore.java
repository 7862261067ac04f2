/*
 * Drives panorama capture as a flux store. Camera, lifecycle, settings, rotation and session
 * events decide when to create or release a YUV ImageReader, set up the native engine, and start,
 * stop, cancel or abort a capture. Reader frames pass through a PublishProcessor into a scan that
 * feeds each buffer to one of two native interfaces, chosen by isFrontCamera, and turns the
 * returned frame info into thumbnail, stop or save actions. Every native call is made while
 * holding the static LOCK, since frames arrive on the capture processing handler while state
 * changes and delayed releases run on other threads. Each helper copies the PanoramaState, changes
 * the copy and returns it for setState.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.support.v4.util.Pair;
import android.util.Size;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.hardware.CameraOpenedAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.RestartSessionAction;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.wideselfie.WideSelfieJniInterface;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.rotation.RotationState;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.IntentParser;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import java.nio.Buffer;
import java.util.concurrent.TimeUnit;

/**
 * Store that manages panorama capture.
 */
public class PanoramaStore extends Store<PanoramaState> {

    /**
     * Serialises every native engine call across the frame thread, the main thread, the io
     * scheduler and the delayed release timers; being static, it is shared by all instances.
     */
    private static final Object LOCK = new Object();
    private final App application;
    private final CameraStore cameraStore;
    private final RotationStore rotationStore;
    private final SettingsStore settingsStore;
    private final LocationStore locationStore;
    private final SessionStore sessionStore;
    private final HandlerProvider handlers;

    /**
     * onNext runs the whole frame pipeline synchronously on the calling thread, so the map step
     * reads each image before the reader listener's try-with-resources closes it.
     */
    private final PublishProcessor<Image> panoramaFramePublishProcessor = PublishProcessor.create();
    /**
     * Set on each StartPanoramaAction from device rotation and sensor orientation and read later
     * by savePanorama and getYuvBlock, so a saved panorama uses the rotation from capture start,
     * not from save time.
     */
    private int rotation;


    PanoramaStore(App application,
                  CameraStore cameraStore, RotationStore rotationStore,
                  SettingsStore settingsStore, LocationStore locationStore,
                  SessionStore sessionStore, HandlerProvider handlers) {
        super();
        this.application = application;
        this.cameraStore = cameraStore;
        this.rotationStore = rotationStore;
        this.settingsStore = settingsStore;
        this.locationStore = locationStore;
        this.sessionStore = sessionStore;
        this.handlers = handlers;
    }

    @Override
    public void init() {
        startTrackingCameraActions();
        startTrackingSettingsStoreChanges();
        startTrackingRotationStoreChanges();
        startTrackingSessionStoreChanges();
        startTrackingPanoramaActions();
        startTrackingIndividualFrames();
    }

    /**
     * If application is rotated, we stop panorama inmediately.
     */
    private void startTrackingRotationStoreChanges() {
        // Any RotationState emission counts, not only a change of degrees; stopPanorama moves the
        // state to PANORAMA_FINISHING, so the frame pipeline can still save what was captured.
        rotationStore.flowable()
                .filter((Predicate<RotationState>) rotationState -> isInPanoramaMode()
                        && state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .subscribe((Consumer<RotationState>) rotationState -> {
                    setState(stopPanorama(state()));
                });
    }

    /**
     * Listen for changes on camera mode to open and close PanoramaEngine and the
     * ImageReader.
     */
    private void startTrackingSettingsStoreChanges() {
        // combined emits whenever either store changes; after the usability filter and
        // distinctUntilChanged, scan keeps the previous mode. scan passes its first value through
        // as the seed without calling the accumulator, so the first mode seen never creates a
        // reader here; CameraOpenedAction covers that case.
        FluxUtil.combined(settingsStore, cameraStore)
                .filter((Predicate<Store<?>>) modelStore -> cameraStore.state().status.isUsable())
                .map((Function<Store<?>, CameraMode>) modelStore -> settingsStore.getValueOf(Settings.CameraMode.class))
                .distinctUntilChanged()
                .scan((previousMode, currentMode) -> {
                    if (previousMode == currentMode) return currentMode;

                    // Leaving panorama mid-capture aborts it, which sets closeAfterFinishing so
                    // the later ResetPanoramaToPreviewAction handler releases the reader; when
                    // idle, the reader is released at once.
                    if (previousMode == CameraMode.PANORAMA) {
                        // Copy taken before any state change; only the idle branch uses it.
                        PanoramaState previousState = new PanoramaState(state());
                        if (state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS) {
                            PanoramaState newState = abortPanorama(state());
                            newState.reset();
                            setState(newState);
                            synchronized (LOCK) {
                                if (isFrontCamera()) {
                                    WideSelfieJniInterface.releaseWideSelfieEngine();
                                } else {
                                    PanoramaJniInterface.finishPanoramaEngine();
                                }
                            }
                        } else {
                            setState(releaseImageReader(previousState));
                        }
                    } else if (currentMode == CameraMode.PANORAMA
                            && cameraStore.state().status != CameraState.CameraStatus.SWITCHING) {
                        setState(createImageReader(state()));
                        dispatcher.dispatchOnUi(new RestartSessionAction());
                    }

                    return currentMode;
                }).subscribe();
    }

    /**
     * Listen for changes in output surface readiness, to check if it can start capture.
     */
    private void startTrackingSessionStoreChanges() {
        // Readiness becomes a boolean, repeats are dropped and the value must hold for 400 ms. For
        // example, READY followed by a non-ready state 200 ms later emits only false, which the
        // next filter drops, so no engine init is requested.
        sessionStore.flowable()
                .filter((Predicate<SessionState>) sessionState -> isInPanoramaMode())
                .map((Function<SessionState, Boolean>) sessionState -> sessionState.status == SessionState.SessionStatus.READY)
                .distinctUntilChanged()
                .debounce(400L, TimeUnit.MILLISECONDS)
                .filter((Predicate<Boolean>) ready -> ready)
                .subscribe((Consumer<Boolean>) ready -> dispatcher.dispatchOnUi(new InitPanoramaEngineAction()));
    }

    /**
     * Turns each reader image into a (status, buffer) pair and, in scan, feeds the buffer to the
     * native engine. Depending on the result, it dispatches thumbnail, stop or reset actions, or
     * saves the panorama.
     */
    private void startTrackingIndividualFrames() {
        panoramaFramePublishProcessor
                .map(new Function<Image, Pair<PanoramaState.PanoramaStatus, MemoryBlock>>() {

                    // Belongs to this one Function instance, so it only ever flips once for the
                    // life of the store.
                    volatile boolean firstFrame = true;

                    // The first frame carries no buffer; it only seeds the accumulation below.
                    @Override
                    public Pair<PanoramaState.PanoramaStatus, MemoryBlock> apply(Image image) {
                        MemoryBlock imageBuffer = null;
                        if (!firstFrame) {
                            // Copies the image into a pooled MemoryBlock; the first image is
                            // skipped, and the reader listener still closes it.
                            imageBuffer = BitmapUtils.imageToBufferAndClose(image);
                        }
                        firstFrame = false;
                        // Pairs the buffer with the store status at the time this frame arrived,
                        // so scan can compare the statuses of consecutive frames.
                        return new Pair<>(state().status, imageBuffer);
                    }
                })
                .doOnError((Consumer<Throwable>) it -> Timber.e("Error capturing panorama"))
                .scan((previousPair, statusImageBufferPair) -> {
                    byte[] frameInfo;
                    // Keeps the block alive through the native call; it is balanced by the
                    // unretain and releaseIfUnused at the end.
                    statusImageBufferPair.second.retain();
                    // Snapshot used for the frame size and, if a save follows, as the values
                    // written with the photo.
                    PanoramaState oldState = state();

                    // The engine's capture state is read under the same lock as the frame, since
                    // the delayed release may run in between.
                    boolean captureFinished = false;
                    int captureProgress = 0;
                    synchronized (LOCK) {
                        if (isFrontCamera()) {
                            frameInfo = WideSelfieJniInterface.processFrame(statusImageBufferPair.second.getUsableBuffer(),
                                    oldState.panoramaSize.getWidth(), oldState.panoramaSize.getHeight());
                        } else {
                            frameInfo = PanoramaJniInterface.processFrame(statusImageBufferPair.second.getUsableBuffer(),
                                    oldState.panoramaSize.getWidth(), oldState.panoramaSize.getHeight());
                        }
                        // A null result means the engine returned nothing for this frame, so its
                        // capture state is not queried.
                        if (frameInfo != null) {
                            captureFinished = isFrontCamera() ? WideSelfieJniInterface.isCaptureFinished() : PanoramaJniInterface.isCaptureFinished();
                            captureProgress = isFrontCamera() ? WideSelfieJniInterface.getCaptureProgress() : PanoramaJniInterface.getCaptureProgress();
                        }
                    }

                    if (frameInfo != null) {
                        if (captureFinished) {
                            // Saves only on the transition into PANORAMA_FINISHING. For example,
                            // after a stop the next frame pairs IN_PROGRESS (previous) with
                            // FINISHING (current) and is saved; later frames pair FINISHING with
                            // FINISHING and do not save again.
                            if ((previousPair.first == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS
                                    || previousPair.first == PanoramaState.PanoramaStatus.IDLE
                                    || previousPair.first == PanoramaState.PanoramaStatus.PANORAMA_CANCELING)
                                    && statusImageBufferPair.first == PanoramaState.PanoramaStatus.PANORAMA_FINISHING) {
                                savePanorama(oldState, rotationStore.state());
                                dispatcher.dispatchOnUi(new ResetPanoramaToPreviewAction());
                            } else if (!isFrontCamera() && captureProgress == 100) {
                                dispatcher.dispatchOnUi(new StopPanoramaAction());
                            }
                        } else if (isFrontCamera() && captureProgress == 100) {
                            dispatcher.dispatchOnUi(new StopPanoramaAction());
                        } else if (statusImageBufferPair.first != PanoramaState.PanoramaStatus.PANORAMA_CANCELING) {
                            FrameInfo info = FrameInfo.parseExtendedFooter(frameInfo);
                            dispatcher.dispatchOnUi(new UpdatePanoramaThumbnailAction(info));

                            if (PanoramaUtils.isEngineError(info.seventhCount)) {
                                Timber.e("Error received from the wide selfie engine -> Stop");
                                dispatcher.dispatchOnUi(new StopPanoramaAction());
                            }
                        }
                    } else {
                        // During finishing the engine has already stopped, so a null result is
                        // expected and not logged.
                        if (statusImageBufferPair.first != PanoramaState.PanoramaStatus.PANORAMA_FINISHING) {
                            Timber.e("Error capturing frame");
                        }
                    }

                    // Releases the block unless another holder still retains it.
                    statusImageBufferPair.second.unretain();
                    statusImageBufferPair.second.releaseIfUnused();
                    // Becomes previousPair for the next frame.
                    return statusImageBufferPair;
                })
                .subscribe();
    }

    private void startTrackingCameraActions() {
        // In panorama mode, each camera open creates a fresh reader at the current panorama size.
        dispatcher.subscribe(25, CameraOpenedAction.class)
                .filter((Predicate<CameraOpenedAction>) cameraOpenedAction -> isInPanoramaMode())
                .subscribe((Consumer<CameraOpenedAction>) cameraOpenedAction -> setState(createImageReader(state())));

        // initEngine runs on the io scheduler and blocks on LOCK while a frame is being processed;
        // its status is applied on the main thread.
        dispatcher.subscribe(InitPanoramaEngineAction.class)
                .filter((Predicate<InitPanoramaEngineAction>) initPanoramaEngineAction -> isInPanoramaMode())
                .observeOn(Schedulers.io())
                .map((Function<InitPanoramaEngineAction, PanoramaState.EngineStatus>) initPanoramaEngineAction -> initEngine())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<PanoramaState.EngineStatus>) engineStatus -> {
                    PanoramaState newState = new PanoramaState(state());
                    newState.engineStatus = engineStatus;
                    setState(newState);
                });


        // On pause mid-capture, the capture is aborted and the engine is released 500 ms later;
        // when idle, only the reader is released.
        dispatcher.subscribe(25, LifeCycleAction.class)
                .filter((Predicate<LifeCycleAction>) lifeCycleAction -> isInPanoramaMode()
                        && lifeCycleAction.event == LifeCycleAction.Event.ON_PAUSE)
                .subscribe((Consumer<LifeCycleAction>) cameraOpenedAction -> {
                    if (state().status
                            == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS) {
                        PanoramaState newState = abortPanorama(state());
                        newState.reset();
                        setState(newState);
                        // The outer lock only covers scheduling the timer. The release takes the
                        // lock again when it fires, so a frame then in the engine finishes first.
                        // frontCamera is captured now, so the release targets the engine chosen at
                        // pause even if the camera setting changes meanwhile.
                        synchronized (LOCK) {
                            boolean frontCamera = isFrontCamera();
                            Maybe.empty()
                                    .delay(500L, TimeUnit.MILLISECONDS).doOnComplete(() -> {
                                        synchronized (LOCK) {
                                            if (frontCamera) {
                                                WideSelfieJniInterface.releaseWideSelfieEngine();
                                            } else {
                                                PanoramaJniInterface.finishPanoramaEngine();
                                            }
                                        }
                                    })
                                    .subscribe();
                        }
                    } else {
                        setState(releaseImageReader(state()));
                    }
                });
    }

    private void startTrackingPanoramaActions() {
        // Not filtered by status; the rotation is fixed here for the save, then takePanorama
        // starts the capture.
        dispatcher.subscribe(StartPanoramaAction.class)
                .filter((Predicate<StartPanoramaAction>) action -> isInPanoramaMode())
                .subscribe((Consumer<StartPanoramaAction>) action -> {
                    int cameraRotation = rotationStore.state().degrees;
                    int sensorOrientation = cameraStore.getCurrentCapabilities().getSensorOrientation();
                    rotation = RotationUtil.computeRotation(isFrontCamera(), cameraRotation, sensorOrientation);
                    setState(takePanorama(state()));
                });

        // Stops only an in-progress capture that began more than 500 ms ago. For example, a stop
        // 300 ms after start, including one the engine raises at 100 progress, is dropped.
        dispatcher.subscribe(StopPanoramaAction.class)
                .filter((Predicate<StopPanoramaAction>) action -> isInPanoramaMode()
                        && state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .filter((Predicate<StopPanoramaAction>) action -> (System.currentTimeMillis() - state().startingTime) > 500L)
                .subscribe((Consumer<StopPanoramaAction>) action -> setState(stopPanorama(state())));

        dispatcher.subscribe(CancelPanoramaAction.class)
                .filter((Predicate<CancelPanoramaAction>) action -> isInPanoramaMode()
                        && state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .subscribe((Consumer<CancelPanoramaAction>) action -> setState(cancelPanorama(state())));

        // Restart UI after finishing a panorama.
        dispatcher.subscribe(ResetPanoramaToPreviewAction.class)
                .subscribe((Consumer<ResetPanoramaToPreviewAction>) action -> {
                    PanoramaState newState = new PanoramaState(state());
                    newState.reset();

                    if (state().closeAfterFinishing && newState.imageReader != null) {
                        setState(releaseImageReader(newState));
                    } else {
                        setState(newState);
                    }
                });

        // Updates the thumbnail first, so handlePanoramaFeedback sees the progress from this
        // frame.
        dispatcher.subscribe(UpdatePanoramaThumbnailAction.class)
                .filter((Predicate<UpdatePanoramaThumbnailAction>) action -> isInPanoramaMode()
                        && state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)
                .subscribe((Consumer<UpdatePanoramaThumbnailAction>) action -> {
                    setState(handlePanoramaFeedback(updatePanoramaProgressThumbnail(state(), action.frame), action.frame));
                });
    }

    private boolean isInPanoramaMode() {
        return settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA);
    }

    /**
     * With no size set, it falls back to the 1080p video size. The reader holds up to 6
     * YUV_420_888 images, and the status is set to IDLE.
     */
    private PanoramaState createImageReader(PanoramaState oldState) {
        PanoramaState newState = new PanoramaState(oldState);
        if (newState.panoramaSize == null) {
            newState.panoramaSize = CommonSettingsValues.VideoQualityValues.RES_1080P.getSize();
        }
        ImageReader imageReader = ImageReader.newInstance(newState.panoramaSize.getWidth(),
                newState.panoramaSize.getHeight(), ImageFormat.YUV_420_888, 6);

        imageReader.setOnImageAvailableListener(imageReader1 -> {
            // acquireLatestImage discards older queued images, so a slow pipeline skips frames
            // instead of queueing them.
            try (Image image = imageReader1.acquireLatestImage()) {
                if (image != null) {
                    panoramaFramePublishProcessor.onNext(image);
                }
            }
        }, handlers.getCaptureProcessingHandler());

        newState.imageReader = imageReader;
        newState.status = PanoramaState.PanoramaStatus.IDLE;
        return newState;
    }

    /**
     * The front engine also gets an extra rotation: sensor 270 with device 180 gives (270 + 180) %
     * 360 = 90. READY is returned once the init call returns.
     */
    private PanoramaState.EngineStatus initEngine() {
        synchronized (LOCK) {
            if (isFrontCamera()) {
                int additionalRotation = (cameraStore.getCurrentCapabilities().getSensorOrientation()
                        + rotationStore.state().degrees) % 360;
                WideSelfieJniInterface.initWideSelfieEngine(state().panoramaSize.getWidth(),
                        state().panoramaSize.getHeight(), additionalRotation);
            } else {
                PanoramaJniInterface.initPanoramaEngine(state().panoramaSize.getWidth(),
                        state().panoramaSize.getHeight());
            }
        }
        return PanoramaState.EngineStatus.READY;
    }


    /**
     * Does nothing without a reader; the surface is released before the reader is closed.
     */
    private PanoramaState releaseImageReader(PanoramaState oldState) {
        PanoramaState newState = new PanoramaState(oldState);
        if (newState.imageReader != null) {
            newState.imageReader.getSurface().release();
            newState.imageReader.close();
            newState.imageReader = null;
        }

        return newState;
    }

    /**
     * Clears closeAfterFinishing and records the start time used by the 500 ms stop filter and
     * saved with the photo; only the back engine needs an explicit capture start.
     */
    private PanoramaState takePanorama(PanoramaState oldState) {
        PanoramaState newState = new PanoramaState(oldState);
        newState.closeAfterFinishing = false;
        newState.startingTime = System.currentTimeMillis();
        newState.status = PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS;

        if (!isFrontCamera()) {
            synchronized (LOCK) {
                PanoramaJniInterface.startCaptureProcess();
            }
        }
        return newState;
    }

    /**
     * Moves to PANORAMA_FINISHING so the frame pipeline can detect the transition and save. The
     * session is restarted unless closeAfterFinishing is set, in which case the reader is released
     * on reset instead.
     */
    private PanoramaState stopPanorama(PanoramaState oldState) {
        PanoramaState newState = new PanoramaState(oldState);

        synchronized (LOCK) {
            if (isFrontCamera()) {
                WideSelfieJniInterface.stopCaptureProcess();
            } else {
                PanoramaJniInterface.stopCaptureProcess();
            }
        }

        newState.status = PanoramaState.PanoramaStatus.PANORAMA_FINISHING;
        newState.engineStatus = PanoramaState.EngineStatus.IDLE;

        if (!newState.closeAfterFinishing) {
            dispatcher.dispatchOnUi(new RestartSessionAction());
        }

        return newState;
    }

    /**
     * Stops and then marks the state PANORAMA_CANCELING, which blocks thumbnail updates, and sets
     * it immediately; callers set the same object again. After 500 ms the engine is released and
     * the UI returns to preview, without saving unless a frame has already caught the FINISHING
     * transition.
     */
    private PanoramaState cancelPanorama(PanoramaState oldState) {
        PanoramaState newState = stopPanorama(oldState);
        newState.reset();
        newState.status = PanoramaState.PanoramaStatus.PANORAMA_CANCELING;
        setState(newState);

        Single.just(0).delay(500L, TimeUnit.MILLISECONDS).subscribe(it -> {
            synchronized (LOCK) {
                if (isFrontCamera()) {
                    WideSelfieJniInterface.releaseWideSelfieEngine();
                } else {
                    PanoramaJniInterface.finishPanoramaEngine();
                }
            }
            dispatcher.dispatchOnUi(new ResetPanoramaToPreviewAction());
        });

        return newState;
    }


    /**
     * Sets closeAfterFinishing before stopping, so stopPanorama skips the session restart and the
     * reset handler releases the reader.
     */
    private PanoramaState abortPanorama(PanoramaState oldState) {
        Timber.w("Panorama capture aborted");

        PanoramaState newState = new PanoramaState(oldState);
        newState.closeAfterFinishing = true;
        return stopPanorama(newState);
    }

    /**
     * Offsets are adjusted for sensor orientation and device rotation. A preview image is built
     * only when secondCount and thirdCount are both positive, by JPEG-encoding the frame bytes at
     * LOW quality and then decoding, scaling and rotating them. Progress comes from firstCount.
     */
    private PanoramaState updatePanoramaProgressThumbnail(PanoramaState oldState,
                                                          FrameInfo frameInfo) {
        PanoramaState newState = new PanoramaState(oldState);

        int[] xyOffsets = PanoramaUtils.adjustOffsets(frameInfo.fourthCount, frameInfo.fifthCount,
                cameraStore.getCurrentCapabilities().getSensorOrientation(), rotationStore.state().degrees);

        if (frameInfo.secondCount > 0 && frameInfo.thirdCount > 0) {

            // The trailing 28 bytes of the frame hold its descriptor, not image data.
            int frameSize = frameInfo.bytes.length - 28;
            MemoryBlock yuvBlockBuffer = PoolHolder.getSharedPool().allocate(frameSize);

            yuvBlockBuffer.retain();
            // Copies only the image part into the pooled block; rewind makes it readable from the
            // start.
            yuvBlockBuffer.getUsableBuffer().put(frameInfo.bytes, 0, frameSize);
            ((Buffer) yuvBlockBuffer.getUsableBuffer()).rewind();

            MemoryBlock jpegBuffer = BitmapUtils.encodeJpegBuffer(yuvBlockBuffer,
                    frameInfo.secondCount, frameInfo.thirdCount, PhotoSettingsValues.JpegQualityValues.LOW.getQuality());

            jpegBuffer.retain();
            Bitmap jpegBitmap = BitmapFactory.decodeStream(jpegBuffer.getInputStream());

            // The front camera uses the inverse transform.
            newState.previewBitmap = isFrontCamera() ?
                    PanoramaUtils.scaleAndRotateInverse(jpegBitmap, frameInfo.secondCount, frameInfo.thirdCount,
                            cameraStore.getCurrentCapabilities().getSensorOrientation(),
                            rotationStore.state().degrees) :
                    PanoramaUtils.scaleAndRotate(jpegBitmap, frameInfo.secondCount, frameInfo.thirdCount,
                            cameraStore.getCurrentCapabilities().getSensorOrientation(),
                            rotationStore.state().degrees);

            // Each block was retained once above, so each is unretained once here before
            // releaseIfUnused.
            yuvBlockBuffer.unretain();
            yuvBlockBuffer.releaseIfUnused();
            jpegBuffer.unretain();
            jpegBuffer.releaseIfUnused();
        }

        newState.progress = frameInfo.firstCount;
        newState.offsetX = xyOffsets[0];
        newState.offsetY = xyOffsets[1];

        return newState;
    }

    /**
     * A sixthCount of -1 skips direction handling. For the back camera, the direction is remapped
     * by sensor orientation and device rotation. Direction 2 or 3 ends the capture: it is canceled
     * if progress is still 0, and stopped otherwise so the captured part is saved.
     */
    private PanoramaState handlePanoramaFeedback(PanoramaState oldState,
                                                 FrameInfo frameInfo) {
        PanoramaState newState = new PanoramaState(oldState);

        if (frameInfo.sixthCount != -1) {
            int direction;

            if (isFrontCamera()) {
                direction = frameInfo.sixthCount;
            } else {
                direction = PanoramaUtils.lookupTableValue(frameInfo.sixthCount,
                        cameraStore.getCurrentCapabilities().getSensorOrientation(), rotationStore.state().degrees);
            }

            if (direction == 3 || direction == 2) {
                Timber.w("Panorama stopped: wrong direction");
                if (newState.progress == 0) {
                    return cancelPanorama(newState);
                } else {
                    return stopPanorama(newState);
                }
            }

            // Only the first reported direction is kept; it is passed along when the panorama is
            // saved.
            if (newState.initialDirection == -1) {
                newState.initialDirection = direction;
            }

            newState.direction = direction;
        }

        // The result is recomputed from each frame's flags, so the saved result reflects the
        // latest frame.
        newState.result = feedbackToResult(frameInfo.seventhCount);

        return newState;
    }

    private PanoramaState.PanoramaResult feedbackToResult(int cameraFlags) {
        // TOO_FAST only when both flag checks pass; anything else counts as SUCCESS.
        if (PanoramaUtils.hasCameraFlags(cameraFlags) && PanoramaUtils.isSpecialFormat(cameraFlags)) {
            return PanoramaState.PanoramaResult.TOO_FAST;
        }
        return PanoramaState.PanoramaResult.SUCCESS;
    }


    /**
     * Fetches the final result under the lock and releases the engine right after, which is
     * possible because the bytes are already in a Java array. Parsing, rotating and encoding run
     * on the io scheduler, and the finished photo is dispatched synchronously on the UI thread.
     */
    private void savePanorama(PanoramaState panoramaStateCopy, RotationState rotationStateCopy) {
        synchronized (LOCK) {
            byte[] frameInfo;
            if (isFrontCamera()) {
                frameInfo = WideSelfieJniInterface.getFinalResult();
            } else {
                frameInfo = PanoramaJniInterface.getFinalResult();
            }

            // Values are copied into locals so the io work does not read store state that later
            // frames will change.
            long startingTime = panoramaStateCopy.startingTime;
            int degrees = rotationStateCopy.degrees;
            int progress = panoramaStateCopy.progress;
            int initialDirection = panoramaStateCopy.initialDirection;
            PanoramaState.PanoramaResult result = panoramaStateCopy.result;

            Single.create((SingleOnSubscribe<FrameInfo>) emitter -> {
                emitter.onSuccess(FrameInfo.parseFooter(frameInfo));
            }).filter((Predicate<FrameInfo>) frameInfo1 -> frameInfo1.secondCount > 0 && frameInfo1.thirdCount > 0)
                    .map((Function<FrameInfo, PhotoData>) frameInfo1 -> {
                        MemoryBlock yuvBlockBuffer = getYuvBlock(frameInfo, frameInfo1);

                        // The size comes from getSwappedSize with the rotation, so it matches the
                        // buffer that getYuvBlock rotated.
                        Size imageSize = BitmapUtils.getSwappedSize(rotation, frameInfo1.secondCount, frameInfo1.thirdCount);
                        MemoryBlock jpegBuffer = transformYuvToJpegBlock(yuvBlockBuffer, imageSize);

                        return PanoramaUtils.createStorageItem(startingTime, degrees, progress,
                                initialDirection, result, imageSize,
                                (Boolean) settingsStore.state().getValueOf(Settings.Location.class),
                                locationStore.getLocation(),
                                IntentParser.isKeyguardLocked(application), jpegBuffer);
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe((Consumer<PhotoData>) photo -> dispatcher.dispatchOnUiSync(new PhotoAvailableAction(photo)));

            if (isFrontCamera()) {
                WideSelfieJniInterface.releaseWideSelfieEngine();
            } else {
                PanoramaJniInterface.finishPanoramaEngine();
            }
        }
    }

    /**
     * Encodes at HIGH quality and releases the YUV block afterwards. The JPEG block is returned
     * with one retain held, for the PhotoData built from it.
     */
    private MemoryBlock transformYuvToJpegBlock(MemoryBlock yuvBlockBuffer, Size imageSize) {
        PhotoSettingsValues.JpegQualityValues quality = PhotoSettingsValues.JpegQualityValues.HIGH;
        yuvBlockBuffer.retain();
        MemoryBlock jpegBuffer = BitmapUtils.encodeJpegBuffer(yuvBlockBuffer,
                imageSize.getWidth(), imageSize.getHeight(), quality.getQuality());
        yuvBlockBuffer.unretain();
        yuvBlockBuffer.releaseIfUnused();
        jpegBuffer.retain();
        return jpegBuffer;
    }

    private MemoryBlock getYuvBlock(byte[] frameInfo, FrameInfo frameInfo1) {
        // Copies the first position bytes of the final result into a pooled block.
        MemoryBlock yuvBlockBuffer = PoolHolder.getSharedPool().allocate(frameInfo1.position);
        yuvBlockBuffer.getUsableBuffer().put(frameInfo, 0, frameInfo1.position);
        ((Buffer) yuvBlockBuffer.getUsableBuffer()).rewind();

        Timber.v("Panorama saved with size = [%d x %d]", frameInfo1.secondCount, frameInfo1.thirdCount);

        MemoryBlock resultBuffer;
        // With rotation 0, the copied block is returned as is; otherwise the rotated copy replaces
        // it and the original is released.
        if (rotation != 0) {
            yuvBlockBuffer.retain();
            resultBuffer = BitmapUtils.rotateBuffer(yuvBlockBuffer, frameInfo1.secondCount, frameInfo1.thirdCount, rotation);
            yuvBlockBuffer.unretain();
            yuvBlockBuffer.releaseIfUnused();
        } else {
            resultBuffer = yuvBlockBuffer;
        }
        return resultBuffer;
    }

    public boolean isFrontCamera() {
        // Compares the CameraId setting against "1"; every front/back engine choice in this store
        // depends on this one check.
        return settingsStore.match(Settings.CameraId.class, "1");
    }

    // Gives package code access to this store as a plain Store.
    public static class StoreAccessor {
        static Store<?> asStore(PanoramaStore store) {
            return store;
        }
    }
}
