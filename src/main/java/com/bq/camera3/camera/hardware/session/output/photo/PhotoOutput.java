/*
 * Implements the photo capture pipeline as reducer-style methods, each of which copies the
 * incoming PhotoState, changes the copy and returns it. Alongside them, ImageReader listeners
 * route frames into three shared ImageMatcher buffers. configure creates the readers for the
 * selected camera, aspect format and mode, and createImageWriter follows a new session. takePhoto
 * runs its readiness, camera, session and memory checks before handing a CaptureInfo to the
 * PhotoCaptureSession looked up for the capture type. releaseWithState, releasePipeline, reset,
 * abort, flush and resume undo that work, and nearly all of them clear the shared buffers so
 * frames from an earlier session or capture never reach the next one; resolveCaptureType turns an
 * ANY request into a concrete type from tuning flags, light, battery and settings.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import timber.log.Timber;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.location.Location;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageWriter;
import android.util.Size;
import android.view.Surface;

import io.reactivex.Flowable;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.codescanner.CodeScanner;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.ReopenCameraAction;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState.PhotoStatus;
import com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehCaptureOptions;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.model.ManualModeInfo;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyOptions;
import com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrInfo;
import com.bq.camera3.camera.hardware.session.output.photo.microvideo.MicrovideoSession;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidState;
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrOptions;
import com.bq.camera3.camera.location.LocationStore;
import com.bq.camera3.camera.opengl.PreviewRenderer;
import com.bq.camera3.camera.preview.PreviewJni;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues.HdrValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.CameraFormatValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.MicrovideoValues;
import com.bq.camera3.camera.tuning.TuningConfiguration;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.photos.ThumbnailCaptureAvailableAction;
import com.bq.camera3.util.ByteUtils;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.IntentParser;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;
import com.google.zxing.Result;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues.CameraResolutionValues.RES_20MP;
import static com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.JpegFormatValues.JPEG_AND_DNG;

public class PhotoOutput implements CaptureRequestBuilder {

    /**
     * These sizes are used by configure for the microvideo reader and by generateThumbnail for the
     * thumbnail target, and both choose among them with the same aspect-format test.
     */
    private static final Size SIZE_FOUR_THREE = new Size(1280, 960);
    private static final Size SIZE_SIXTEEN_NINE = new Size(1280, 720);
    private static final Size SIZE_TWO_ONE = new Size(1280, 640);
    private static final long LONG_EXPOSURE_NANOS = TimeUnit.SECONDS.toNanos(1);

    /**
     * ImageAvailableListener for YUV readers, that only takes images while the session is ready.
     */
    private ImageReader.OnImageAvailableListener readyImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // While the session is not READY the frame is closed at once, so nothing reaches
            // the preview buffer.
            if (sessionStore.state().status != SessionState.SessionStatus.READY) {
                // The frame must still be acquired and closed. A frame left in the queue holds one
                // of the reader's slots, and a full reader stops delivering new frames.
                Image dropped = imageReader.acquireNextImage();
                if (dropped != null) {
                    dropped.close();
                }
                return;
            }

            // The last acquired image is also kept in latestImage, which is shared with the aux
            // listener.
            latestImage = imageReader.acquireNextImage();
            if (latestImage != null) {
                imageReaderPreview.addImage(latestImage);
            }else{
                Timber.e("OnImageAvailable : image is null");
            }
        }
    };

    /** ImageAvailableListener that passes every image to the aux buffer. */
    private ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // This listener serves the JPEG and RAW_SENSOR readers and, on devices without
            // photosolid, the YUV reader, so the aux buffer holds images of several formats side
            // by side.
            latestImage = imageReader.acquireNextImage();
            if (latestImage != null) {
                imageReaderAux.addImage(latestImage);
            }else{
                Timber.e("OnImageAvailable : image is null");
            }
        }
    };

    /**
     * Attached to the microvideo reader built in configure. The settings are re-read for every
     * frame, so leaving auto mode or turning microvideo off takes effect without recreating the
     * reader.
     */
    private ImageReader.OnImageAvailableListener microvideoImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // Frames count only in auto mode with microvideo enabled; otherwise they are closed
            // at once.
            if (!settingsStore.state().match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO)
                    || !((MicrovideoValues) settingsStore.state().getValueOf(Settings.Microvideo.class)).isEnabled()) {
                Image dropped = imageReader.acquireNextImage();
                if (dropped != null) {
                    dropped.close();
                }
                return;
            }

            // acquireNextImage returns null when the queue is empty; the call then ends with
            // nothing to route.
            Image image = imageReader.acquireNextImage();
            if (image == null) {
                return;
            }

            // While recording, frames feed the clip. While finishing, frames are closed at once so
            // reader slots are freed. Otherwise they go to the main buffer, which supplies frames
            // from before the photo.
            if (microvideoSession.isInProgress()) {
                microvideoSession.addFrame(image);
            } else if (microvideoSession.isLoading()) {
                image.close();
            } else {
                imageReaderMain.addImage(image);
            }
        }
    };

    /**
     * Registered only on the half-size scan reader from createCodeScanReader. The acquired image,
     * possibly null, goes straight to CodeScanner, and this class keeps no reference to it.
     */
    private ImageReader.OnImageAvailableListener codeScannerImageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {

            // acquireLatestImage drops older queued frames, so the scanner always sees the newest
            // frame.
            codeScanner.scanImage(imageReader.acquireLatestImage());

        }
    };

    /**
     * Supplies the capture processing handler that runs every reader listener, the capture
     * callback handler used for stops, and the main handler used for the delayed DNG success.
     */
    private final HandlerProvider handlers;
    private final Dispatcher dispatcher;
    private final DeviceConfig config;
    private final PreviewRenderer glRenderer;
    private final CameraStore cameraStore;
    private final ZoomStore zoomStore;
    private final SettingsStore settingsStore;
    private final RotationStore rotationStore;
    private final ThreeAStore threeAStore;
    private final LocationStore locationStore;
    private final SessionStore sessionStore;
    /**
     * Maps each CaptureType to the PhotoCaptureSession that performs it. The map is obtained
     * through dagger.Lazy, so it is first built when takePhoto calls get.
     */
    private final dagger.Lazy<Map<CaptureType, PhotoCaptureSession>> memoryThresholds;
    private final MicrovideoSession microvideoSession;

    /**
     * Serves as the precapture runner started in takePhoto. Its isBusy result counts as metering
     * in resolveCaptureType and blocks photosolid and the aux camera.
     */
    private final PrecaptureController autoHdrHelper;
    private final BatteryStore batteryStore;

    private final Application application;
    /**
     * Cleared by most reducers here. Main holds microvideo frames between clips, aux holds images
     * from imageListener, and preview holds YUV frames from readyImageListener.
     */
    private final ImageMatcher imageReaderMain;
    private final ImageMatcher imageReaderAux;
    private final ImageMatcher imageReaderPreview;
    private final CodeScanner codeScanner;
    /**
     * Written by both readyImageListener and imageListener, which run on the same capture
     * processing handler; it holds only the last image either of them acquired.
     */
    private Image latestImage;

    public PhotoOutput(Application application,
                        Dispatcher dispatcher,
                        SessionStore sessionStore,
                        CameraStore cameraStore,
                        SettingsStore settingsStore,
                        ThreeAStore threeAStore,
                        LocationStore locationStore,
                        RotationStore rotationStore,
                        PrecaptureController autoHdrHelper,
                        ZoomStore zoomStore,
                        BatteryStore batteryStore,
                        MicrovideoSession microvideoSession,
                        ImageMatcher imageReaderAux,
                        ImageMatcher imageReaderPreview,
                        ImageMatcher imageReaderMain,
                        PreviewRenderer glRenderer,
                        CodeScanner codeScanner,
                        HandlerProvider handlers,
                        dagger.Lazy<Map<CaptureType, PhotoCaptureSession>> memoryThresholds) {
        this.application = application;
        this.dispatcher = dispatcher;
        this.sessionStore = sessionStore;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.threeAStore = threeAStore;
        this.locationStore = locationStore;
        this.rotationStore = rotationStore;
        this.autoHdrHelper = autoHdrHelper;
        this.batteryStore = batteryStore;
        this.microvideoSession = microvideoSession;
        this.imageReaderMain = imageReaderMain;
        this.glRenderer = glRenderer;
        // The device profile is read once here for delayMs, the cache and capture limits and
        // frontEnabled. memoryThresholdFor and isAuxCameraAvailable read it fresh on each call
        // instead.
        this.config = DeviceUtils.getDeviceProfile();
        this.zoomStore = zoomStore;
        this.imageReaderAux = imageReaderAux;
        this.imageReaderPreview = imageReaderPreview;
        this.codeScanner = codeScanner;
        this.handlers = handlers;
        this.memoryThresholds = memoryThresholds;
    }

    @Override
    public PhotoState takePhoto(PhotoState state, TakePhotoAction action) {
        // Every early return below hands back the incoming state rather than the copy, so a
        // rejected capture leaves the store unchanged.
        PhotoState newState = new PhotoState(state);
        // This snapshot is the one passed to shouldDeferCapture and buildCaptureInfo, so both see
        // the same settings values.
        SettingsState settings = settingsStore.state();
        // Guards run in order: the previous photo must be finished, the camera opened and the
        // session READY. Only then is memory checked and a capturer looked up.
        if (!isReadyToCapture(state)) {
            return state;
        }

        if (cameraStore.state().status != CameraState.CameraStatus.OPENED) {
            return state;
        }

        if (sessionStore.state().status != SessionState.SessionStatus.READY) {
            return state;
        }

        // Expected to be a concrete type already. Any type without an entry in the capturer map
        // reaches the exception below, but only after the memory check passes.
        final CaptureType captureType = action.getParams().captureType;
        // Each capture type has its own free-memory threshold from the device profile, so a heavy
        // HDR or DNG capture can be refused while a plain JPEG would pass.
        if (!ByteUtils.hasEnoughMemory(memoryThresholdFor(captureType))) {
            Timber.w("Not enough virtual memory to take the photo");
            return state;
        }

        // Reaching this point with a capture type missing from the map is treated as a programming
        // error, not a runtime condition, hence the exception instead of returning state.
        PhotoCaptureSession capturer = memoryThresholds.get().get(captureType);
        if (capturer == null) {
            throw new UnsupportedOperationException("Picture type not supported: " + captureType);
        }

        // Route the YUV images to the aux buffer for HDR captures
        if (newState.yuvImageReader != null && cameraStore.getCurrentCapabilities().supportsPhotosolid()) {
            // Only HDR on photosolid-capable devices is rerouted: the preview buffer is emptied
            // and YUV frames go to the aux buffer. releaseWithState puts the ready-only listener
            // back afterwards.
            if (captureType != CaptureType.PHOTOSOLID) {
                if (captureType == CaptureType.HDR) {
                    imageReaderPreview.clear();
                    // The swap happens before the capture starts, so YUV frames of this HDR
                    // capture already reach the aux buffer instead of the emptied preview buffer.
                    newState.yuvImageReader.setOnImageAvailableListener(imageListener, handlers.getCaptureProcessingHandler());
                }
            }
        }

        if (settings.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO) &&
                settings.getValueOf(Settings.Microvideo.class).isEnabled()) {

            // Deferring starts the microvideo clip and seeds it with the frames already buffered
            // up to the newest timestamp, so the clip includes the moments before the shutter.
            if (shouldDeferCapture(settings, captureType, state, action.getParams().flashWillBeFired)) {
                // startMicrovideo returns a fresh copy, so newState is replaced here.
                // buildCaptureInfo later sees microvideoRecording change from false to true
                // between the old and new states.
                newState = startMicrovideo(newState);
                microvideoSession.start(action.getParams().generationTimestamp);
                // Asks for as many entries as the main buffer holds, with 1000 as the second
                // argument, and reduces each ImageAndResult to its Image before the session gets
                // the list.
                List<Image> framesBeforePhoto = imageReaderMain.matchSorted(imageReaderMain.size(), 1000)
                        .stream()
                        .map(PhotoOutput::imageOf)
                        .collect(Collectors.toList());
                microvideoSession.processFrames(framesBeforePhoto);
            }
        } else {
            // Outside auto mode with microvideo, buffered main frames are dropped so a capture
            // never picks up frames taken before the shutter.
            imageReaderMain.clear(); // ensures that this reader is empty whenever someone takes a picture
        }

        // The callback only dispatches status actions. The state returned by this method is not
        // touched when the capture finishes.
        PhotoCaptureSession.CaptureCallback callback = new PhotoCaptureSession.CaptureCallback() {
            @Override
            public void onSuccess() {
                PhotoStatusChangedAction success = new PhotoStatusChangedAction(PhotoStatus.SUCCESS);
                // When a DNG is saved, the success status is dispatched after a configured delay
                if (shouldUseDng(state) && config.delayMs > 0) {
                    dispatcher.dispatchOnUi(new PhotoStatusChangedAction(PhotoStatus.SUCCESS_DELAYING_DNG));
                    // Example: with delayMs 500, SUCCESS_DELAYING_DNG is sent at once and SUCCESS
                    // about 500 ms later from the main handler, which uses dispatch rather than
                    // dispatchOnUi.
                    handlers.getMainHandler().postDelayed(() -> dispatchSuccess(success), config.delayMs);
                } else {
                    dispatcher.dispatchOnUi(success);
                }
            }

            private void dispatchSuccess(PhotoStatusChangedAction action) {
                dispatcher.dispatch(action);
            }

            @Override
            public void onError(Throwable e) {
                dispatcher.dispatchOnUi(new PhotoStatusChangedAction(PhotoStatus.ERROR, e));
            }
        };

        newState.status = PhotoStatus.TAKING;
        newState.controller = capturer;
        // Set anew on every accepted capture; otherwise only clearFlag clears it.
        newState.takingHdrNeededCaptures = (captureType == CaptureType.HDR);
        // Precapture is honoured only for pipeline capture types; BURST, PHOTOSOLID, AUX_CAMERA
        // and HDR never use it even when requested.
        newState.photoWithFlashBeingTaken = action.getParams().flashWillBeFired && isPipelineCapture(captureType);

        // Receives both the old and the new state. needsThumbnail is judged on the old one, the
        // microvideo start on the pair, and the photo size on the new one.
        CaptureInfo captureInfo = buildCaptureInfo(state, action, newState, settings, captureType);
        // Multi-frame types take a while to produce the final image, so a thumbnail is cut from
        // the current preview right away.
        if (needsMultiFrame(state, captureType)) {
            generateThumbnail(captureInfo);
        }

        // The Long is unboxed in the comparison below only in manual mode, because the && stops at
        // a non-manual mode first.
        Long exposureTime = settings.getValueOf(CaptureSettings.ExposureTime.class);
        // A manual capture counts as long when exposure is at least LONG_EXPOSURE_NANOS, i.e. 1 s
        // = 1,000,000,000 ns. For example, 500,000,000 ns is not long and 2,000,000,000 ns is.
        newState.needDelayedPhotoTakenFeedback = settings.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL)
                && exposureTime >= LONG_EXPOSURE_NANOS;

        if (newState.photoWithFlashBeingTaken) {
            // A precapture run is always flagged as long, whatever the exposure setting.
            newState.needDelayedPhotoTakenFeedback = true;

            // On this path the capturer, callback and info go to the precapture helper, and this
            // method does not call capturer.capture itself.
            autoHdrHelper.start(true, callback, capturer, captureInfo);
        } else {
            // Dispatch capture immediately
            capturer.capture(callback, captureInfo);
        }

        // Cleared after every accepted capture, so resolveCaptureType reports the first-picture
        // flag only once per state lifetime.
        newState.firstCapture = false; // First take picture flag should be false
        return newState;
    }

    private static Image imageOf(ImageAndResult buffer) {
        return buffer.image;
    }

    /**
     * Orientation, location, 3A touch points, zoom, keyguard lock and the storage setting are read
     * at the moment of the call. Every other value comes from the settings snapshot passed in.
     */
    private CaptureInfo buildCaptureInfo(PhotoState state, TakePhotoAction action, PhotoState newState,
                                         SettingsState settings, CaptureType captureType) {
        int orientation = rotationStore.state().orientation;
        Location location = locationStore.getLocation();
        FaceBeautyOptions faces = new FaceBeautyOptions(
                settings.getValueOf(CaptureSettings.SkinWhitening.class),
                settings.getValueOf(CaptureSettings.FaceSlender.class),
                settings.getValueOf(CaptureSettings.EyeEnlargement.class));

        boolean isPhotoSolid = captureType == CaptureType.PHOTOSOLID;
        PhotosolidState photosolid = new PhotosolidState(isPhotoSolid);

        boolean isWdr = captureType == CaptureType.WDR;
        WdrOptions wdr = new WdrOptions(isWdr);

        Integer blurValue = settings.getValueOf(Settings.BokehBlur.class);
        BokehCaptureOptions bokeh = new BokehCaptureOptions(blurValue);

        boolean mirror = settings.getValueOf(Settings.MirrorMode.class);
        // True only on the transition where the previous state had no active microvideo session
        // and the new one does, i.e. this capture started it.
        boolean microvideoStarted = !state.microvideoRecording && newState.microvideoRecording;

        HdrValues hdrValue = settings.getValueOf(CaptureSettings.Hdr.class);
        // Manual HDR modes map to an EV decrement: MANUAL_PLUS gives 9, MANUAL_DEFAULT gives 6,
        // anything else 0. The frame value passed along is its negation, e.g. -9 for MANUAL_PLUS.
        int evDecrement = hdrValue == HdrValues.MANUAL_PLUS ? 3 * 3
                : hdrValue == HdrValues.MANUAL_DEFAULT ? 3 * 2
                : 0;
        int hdrNumFrame = -evDecrement;
        // Auto HDR is reported only when the resolved capture really is HDR and the setting is
        // AUTO; a manual HDR setting never sets this flag.
        boolean isHdrAuto = captureType == CaptureType.HDR && settings.match(CaptureSettings.Hdr.class, HdrValues.AUTO);
        HdrInfo hdrInfo = new HdrInfo(hdrValue, hdrNumFrame, evDecrement, isHdrAuto);

        int iso = (int) settings.getValueOf(CaptureSettings.Iso.class);
        long shutter = settings.getValueOf(CaptureSettings.ExposureTime.class);
        float focus = settings.getValueOf(CaptureSettings.ManualFocus.class);
        int whiteBalance = settings.getValueOf(CaptureSettings.WhiteBalance.class);
        // Exposure compensation is read from a separate setting in manual mode, so auto and manual
        // keep independent values.
        int exposure = settings.getValueOf(settings.match(Settings.CameraMode.class, CameraMode.PHOTO_MANUAL)
                ? CaptureSettings.ExposureCompensationInManualMode.class
                : CaptureSettings.ExposureCompensationInAutoMode.class);
        ManualModeInfo manualModeInfo = new ManualModeInfo(iso, shutter, focus, whiteBalance, exposure);

        boolean isRearCamera = cameraStore.getCurrentCapabilities().isRearCamera();
        boolean needsThumbnail = needsThumbnail(state);
        // The AF/AE lock flag is true only when both touch points are non-null and equal. Aspect
        // ratio and resolution use the rear or front keys according to isRearCamera, while storage
        // values come from a fresh settingsStore read.
        return new CaptureInfo.Builder(location, orientation, needsThumbnail)
                .setGenerationTimestamp(action.getParams().generationTimestamp)
                .setPhotoCaptureType(captureType)
                .setRearCamera(isRearCamera)
                .setPhotoMode(settings.getValueOf(Settings.CameraMode.class))
                .setMicrovideo(microvideoStarted)
                .setAspectRatio(settings.getValueOf(isRearCamera ? Settings.CameraFormatRear.class
                        : Settings.CameraFormatFront.class))
                .setResolution(settings.getValueOf(isRearCamera ? Settings.CameraResolutionRear.class
                        : Settings.CameraResolutionFront.class))
                .setJpegQuality(settings.getValueOf(Settings.JpegQuality.class))
                .setFormat(settings.getValueOf(Settings.JpegFormat.class))
                .setGeolocation(settings.getValueOf(Settings.Location.class))
                .setFaceBeauty(faces)
                .setCaptureTriggerSource(action.getParams().triggerSource)
                .setHdrInfo(hdrInfo)
                .setPhotosolid(photosolid)
                .setBokeh(bokeh)
                .setWdrInfo(wdr)
                .setManualModeInfo(manualModeInfo)
                .setTimer(settings.getValueOf(Settings.Timer.class))
                .setGrid(settings.getValueOf(Settings.Grid.class))
                .setAfAeLockTogether(threeAStore.state().afState.touchPoint != null
                        && threeAStore.state().aeState.touchPoint != null
                        && threeAStore.state().afState.touchPoint.equals(threeAStore.state().aeState.touchPoint))
                .setSecureMode(IntentParser.isKeyguardLocked(application))
                .setZoomLevel(zoomStore.state().currentZoom)
                .setStorageValues(settingsStore.state().getValueOf(Settings.StoragePosition.class))
                .setMirror(mirror)
                .setPhotoSize(newState.photoSize).build();
    }

    @Override
    public PhotoState stopPhoto(PhotoState state) {
        PhotoState newState = new PhotoState(state);
        // The posted stop holds its own reference to the controller, so clearing
        // newState.controller does not cancel it.
        PhotoCaptureSession controller = state.controller;
        if (controller != null) {
            // The stop itself runs later on the capture handler, but the state drops the session
            // and goes IDLE immediately, so a new capture is not blocked waiting for it.
            handlers.getCaptureCallbackHandler().post(controller::stop);
            newState.controller = null;
            newState.status = PhotoStatus.IDLE;
        } else {
            Timber.w("StopPhotoAction had no effect, currently no photo being dispatched");
        }

        return newState;
    }

    @Override
    public PhotoState configure(PhotoState state) {
        PhotoState newState = new PhotoState(state);
        // Format and resolution are read from the front or rear setting keys depending on the
        // selected camera, so each camera keeps its own values.
        Class<?> key = isFrontCameraSelected()
                ? Settings.CameraFormatFront.class
                : Settings.CameraFormatRear.class;
        Class<?> keyRes = isFrontCameraSelected()
                ? Settings.CameraResolutionFront.class
                : Settings.CameraResolutionRear.class;

        CameraFormatValues format =
                (CameraFormatValues) settingsStore.state().settings.get(key).value();
        String resolution = settingsStore.state().settings.get(keyRes).value().toString();

        // photoSize sizes the JPEG reader below and reaches CaptureInfo through takePhoto;
        // releasePipeline sets it back to null.
        newState.photoSize = cameraStore.getCurrentCapabilities().getCaptureSize(format, resolution);
        // Code scanner mode creates only the scan reader; the JPEG, microvideo, YUV and RAW
        // readers are left unset in that mode.
        if (newState.codeScannerEnabled) {
            newState.codeScannerImageReader = createCodeScanReader(cameraStore.getCurrentCapabilities().getYuvSize());
        } else {
            // createRawReader builds the JPEG-format reader at photoSize. The RAW_SENSOR reader
            // comes from createCaptureReader further down.
            newState.jpegImageReader = createRawReader(newState.photoSize);

            // The microvideo size follows the aspect format: 16:9 uses 1280x720, 4:3 uses
            // 1280x960, and any other format falls back to 1280x640.
            if (format.equals(CameraFormatValues.SIXTEEN_NINE)) {
                newState.thumbnailImageReader = createMicrovideoReader(SIZE_SIXTEEN_NINE);
            } else if (format.equals(CameraFormatValues.FOUR_THREE)) {
                newState.thumbnailImageReader = createMicrovideoReader(SIZE_FOUR_THREE);
            } else {
                newState.thumbnailImageReader = createMicrovideoReader(SIZE_TWO_ONE);
            }
            // The profiles whose HDR bursts are YUV (HdrRequestBuilder) need the reader too.
            if (cameraStore.getCurrentCapabilities().supportsPhotosolid() || config.frontEnabled) {
                // Without photosolid support the YUV reader uses imageListener, so on
                // front-enabled profiles its frames go to the aux buffer.
                newState.yuvImageReader = createYuvReader(cameraStore.getCurrentCapabilities().getYuvSize());
            }
            // The RAW reader may still be null here if the camera does not support RAW, even with
            // JPEG+DNG selected.
            if (isJpegAndDng()) {
                newState.rawImageReader = createCaptureReader();
            }
        }

        //Reset the buffers before taking any photo
        imageReaderMain.clear();
        imageReaderAux.clear();
        imageReaderPreview.clear();

        return newState;
    }

    @Override
    public ImageReader createCaptureReader() {
        // Returns null when RAW is unsupported; callers must handle a missing RAW reader.
        if (cameraStore.getCurrentCapabilities().supportsRaw()) {
            return createPreviewReader(cameraStore.getCurrentCapabilities().getRawSize());
        } else {
            return null;
        }
    }

    @Override
    public PhotoState releasePipeline(PhotoState state) {
        PhotoState newState = new PhotoState(state);
        if (newState.yuvImageReader != null) {
            // Each reader's surface is released before the reader is closed, and the field nulled
            // so a later release is a no-op.
            newState.yuvImageReader.getSurface().release();
            newState.yuvImageReader.close();
            newState.yuvImageReader = null;
        }
        if (newState.rawImageReader != null) {
            newState.rawImageReader.getSurface().release();
            newState.rawImageReader.close();
            newState.rawImageReader = null;
        }
        if (newState.jpegImageReader != null) {
            newState.jpegImageReader.getSurface().release();
            newState.jpegImageReader.close();
            newState.jpegImageReader = null;
        }
        if (newState.thumbnailImageReader != null) {
            newState.thumbnailImageReader.getSurface().release();
            newState.thumbnailImageReader.close();
            newState.thumbnailImageReader = null;
        }
        if (newState.codeScannerImageReader != null) {
            newState.codeScannerImageReader.getSurface().release();
            newState.codeScannerImageReader.close();
            newState.codeScannerImageReader = null;
        }
        if (newState.zslImageWriter != null) {
            // Only the writer is closed here. The surface it writes into was passed to
            // createImageWriter and is not released.
            newState.zslImageWriter.close();
            newState.zslImageWriter = null;
        }
        imageReaderMain.clear();
        imageReaderAux.clear();
        imageReaderPreview.clear();
        // Clearing the capture size marks the pipeline as unconfigured until configure runs again.
        newState.photoSize = null;
        return newState;
    }

    @Override
    public PhotoState releaseWithState(PhotoState state, PhotoStatus status) {
        PhotoState newState = new PhotoState(state);
        // If memory is still below the threshold for the current mode, the requested status is
        // held back. The state shows DELAYING_LOW_MEMORY and a poller dispatches the status once
        // memory frees up.
        if (!ByteUtils.hasEnoughMemory(currentMemoryThreshold(state))) {
            Timber.w("Virtual memory is low, don't release the pipeline yet");
            newState.status = PhotoStatus.DELAYING_LOW_MEMORY;
            // The poller waits for the same threshold computed from state. It later dispatches the
            // requested status, not DELAYING_LOW_MEMORY.
            delayRelease(state, status);
        } else {
            newState.status = status;
        }

        if (newState.yuvImageReader != null) {
            // Restores the default YUV routing, undoing the HDR switch made in takePhoto.
            ImageReader.OnImageAvailableListener listener = cameraStore.getCurrentCapabilities().supportsPhotosolid()
                    ? readyImageListener
                    : imageListener;
            // Uses the same listener choice as createYuvReader. After an HDR capture, a photosolid
            // device therefore again drops frames while the session is not READY.
            newState.yuvImageReader.setOnImageAvailableListener(listener, handlers.getCaptureProcessingHandler());
        }
        if (newState.controller != null) {
            newState.controller.release();
        }
        // The session object is released in every case but only forgotten on IDLE or ERROR; other
        // statuses keep it referenced in the state.
        if (status == PhotoStatus.IDLE || status == PhotoStatus.ERROR) {
            newState.controller = null;
        }
        return newState;
    }

    @Override
    public PhotoState setState(PhotoState state, PhotoStatus status) {
        PhotoState newState = new PhotoState(state);
        newState.status = status;
        return newState;
    }

    @Override
    public PhotoState reset(PhotoState state) {
        PhotoState newState = new PhotoState(state);
        imageReaderMain.clear();
        imageReaderAux.clear();
        imageReaderPreview.clear();
        // Stopped synchronously here, unlike stopPhoto, which posts the stop to the capture
        // handler.
        if (newState.controller != null) {
            newState.controller.stop();
            newState.controller = null;
        }
        // bursting is set by enableMicrovideo. disableMicrovideo also sets SUCCESS, which the next
        // line overwrites with IDLE, and it finds no controller left to stop.
        if (newState.bursting) {
            newState = disableMicrovideo(newState);
        }
        newState.status = PhotoStatus.IDLE;
        return newState;
    }

    @Override
    public PhotoState flush(PhotoState state) {
        // Returns the same state object, not a copy, because only the shared buffers change.
        imageReaderMain.clear();
        imageReaderAux.clear();
        imageReaderPreview.clear();
        return state;
    }

    @SuppressLint("ThrowableNotAtBeginning")
    @Override
    public PhotoState createImageWriter(PhotoState state, Surface surface) {
        PhotoState newState = new PhotoState(state);

        //A new session has been created, make sure if the image doesn't come from the previous session
        imageReaderMain.clear();
        imageReaderAux.clear();
        imageReaderPreview.clear();
        // The preview buffer limit is reset to 10 on every new session, so any other limit set on
        // it lasts only until the next session.
        imageReaderPreview.setMaxImages(10);
        try {
            // Creating the writer throws if the surface belongs to a dead session. The writer
            // field then keeps its previous value and a camera reopen is requested instead of
            // failing the reducer.
            newState.zslImageWriter = ImageWriter.newInstance(surface, config.cache.maxImages);
        } catch (RuntimeException re) {
            Timber.e("onConfigure completed but session is invalid %s", re);
            dispatcher.dispatchOnUi(new ReopenCameraAction());
        }
        return newState;
    }

    @Override
    public PhotoState abort(PhotoState state) {
        PhotoState newState = new PhotoState(state);

        // Drop the buffered images of the aborted session
        imageReaderMain.clear();
        imageReaderAux.clear();
        imageReaderPreview.clear();
        // Both flags stay false until setAutoHdrReady and setQuickShot set them again, so the next
        // capture cannot reuse the aborted session's auto HDR or quick shot decision.
        newState.sceneAutoHdrReady = false;
        newState.needPhotosolid = false;
        // The microvideo recording is cancelled only when one is actually active.
        if (newState.microvideoRecording) {
            microvideoSession.abort();
        }
        return newState;
    }

    @Override
    public PhotoState resume(PhotoState state) {
        // As in flush, only the buffers are cleared and the incoming state is returned as is.
        imageReaderMain.clear();
        imageReaderAux.clear();
        imageReaderPreview.clear();
        return state;
    }

    @Override
    public PhotoState enableMicrovideo(PhotoState state) {
        PhotoState newState = new PhotoState(state);
        // Enabling sets microvideo state to 1 and disabling sets it to 0.
        newState.photosTaken = 1;
        // bursting makes canTakeMicrovideo and shouldUseDng return false, and it makes reset call
        // disableMicrovideo.
        newState.bursting = true;
        return newState;
    }

    @Override
    public PhotoState setMicrovideoState(PhotoState state,
                                          int microvideoState) {
        PhotoState newState = new PhotoState(state);
        // Writes the same photosTaken field that enableMicrovideo and disableMicrovideo set to 1
        // and 0.
        newState.photosTaken = microvideoState;
        return newState;
    }

    @Override
    public PhotoState setAutoHdrReady(PhotoState state, boolean autoHdrReady) {
        Timber.d("Is auto HDR ready? %s", autoHdrReady);
        PhotoState newState = new PhotoState(state);
        newState.sceneAutoHdrReady = autoHdrReady;
        return newState;
    }

    @Override
    public PhotoState setQuickShot(PhotoState state, boolean quickshot) {
        PhotoState newState = new PhotoState(state);
        // needPhotosolid is the quick-shot flag; setTuning and abort also change it.
        newState.needPhotosolid = quickshot;
        return newState;
    }

    @Override
    public PhotoState disableMicrovideo(PhotoState state) {
        PhotoState newState = new PhotoState(state);
        newState.photosTaken = 0;
        newState.bursting = false;
        // stop is called, but the controller stays in the returned state. reset clears it, and
        // releaseWithState clears it only on IDLE or ERROR.
        if (newState.controller != null) {
            newState.controller.stop();
        }
        // Disabling microvideo also stops any running capture session and reports SUCCESS,
        // whatever the previous status was.
        newState.status = PhotoStatus.SUCCESS;
        return newState;
    }

    @Override
    public PhotoState setTuning(PhotoState state, TuningConfiguration tuning) {
        PhotoState newState = new PhotoState(state);
        // The tuning must be stored before shouldUsePhotoSolid runs, because that check reads
        // disablePhotosolid, forcePhotosolid and forceLuckyShot from newState.
        newState.tuningConfiguration = tuning;
        // Quick shot follows the photosolid decision under the new tuning; a new state is produced
        // only when the value actually changes.
        boolean shouldUsePhotosolid = shouldUsePhotoSolid(newState);
        return shouldUsePhotosolid != newState.needPhotosolid
                ? setQuickShot(newState, shouldUsePhotosolid)
                : newState;
    }

    @Override
    public PhotoState clearFlag(PhotoState state) {
        PhotoState newState = new PhotoState(state);
        // Undoes the flag that takePhoto sets for HDR captures.
        newState.takingHdrNeededCaptures = false;
        return newState;
    }

    @Override
    public TakePhotoParams resolveCaptureType(TakePhotoParams params, PhotoState state,
                                               boolean microvideo) {
        CaptureType captureType = params.captureType;
        // Only ANY is resolved; an explicit capture type is passed through unchanged. The checks
        // run in priority order: WDR, lucky shot, aux camera, photosolid, HDR, dual-cam bokeh,
        // single-cam bokeh, beauty, then plain JPEG.
        if (captureType == CaptureType.ANY) {
            if (isWdrRequested(state)) {
                captureType = CaptureType.WDR;
            } else if (isLuckyShotRequested(state)) {
                captureType = CaptureType.LUCKY_SHOT;
            } else if (isAuxCameraAvailable(state)) {
                captureType = CaptureType.AUX_CAMERA;
            } else if (shouldUsePhotoSolid(state)) {
                captureType = CaptureType.PHOTOSOLID;
            } else if (shouldUseHdr(state)) {
                captureType = CaptureType.HDR;
            } else if (settingsStore.isDualCamBokehMode()) {
                captureType = CaptureType.BOKEH_DUALCAM;
            } else if (settingsStore.isSingleCamBokehMode()) {
                captureType = CaptureType.BOKEH_SINGLECAM;
            } else if (isBeautyMode()) {
                captureType = CaptureType.BEAUTY;
            } else {
                captureType = CaptureType.JPEG;
            }
        }
        // Marks the capture as metered when the precapture helper is currently running.
        boolean metered = autoHdrHelper.isBusy();
        // Copied from the state before takePhoto clears firstCapture, so only the first request of
        // a fresh state carries true.
        boolean firstTakePicture = state.firstCapture;
        // A new params object is built. generationTimestamp and triggerSource are copied from the
        // request, and microvideo comes from the caller.
        return new TakePhotoParams(captureType, params.generationTimestamp, metered, firstTakePicture, microvideo,
                params.triggerSource);
    }

    @Override
    public boolean isFrontCameraSelected() {
        // Camera id "1" is treated as the front camera; any other id counts as rear.
        return settingsStore.match(Settings.CameraId.class, "1");
    }

    @Override
    public boolean shouldUsePhotoSolid(PhotoState state) {
        // Capabilities are checked for emptiness first, so the photosolid support query runs only
        // when capabilities are present.
        boolean hasCapabilities = !cameraStore.state().capabilities.isEmpty();
        boolean hasPhotoSolid = hasCapabilities && cameraStore.getCurrentCapabilities().supportsPhotosolid();
        // A microvideo value that reports manual mode enabled blocks photosolid.
        boolean disabledMicrovideo = settingsStore.state().getValueOf(Settings.Microvideo.class).isManualModeEnabled();
        // Example: on a photosolid device, the rear camera in auto mode with ISO above threshold,
        // an idle helper, no lucky shot and a battery that is not low returns true. The same scene
        // with the helper busy returns false unless forcePhotosolid is set.
        boolean isAuto = isAutoMode();
        // Low light: the ISO the camera chose reaches the photosolid tuning's first region.
        boolean isLowLight = threeAStore.state().isoAboveThreshold;
        boolean needsHdr = autoHdrHelper.isBusy();
        boolean configAllowed = !state.tuningConfiguration.disablePhotosolid;
        boolean isLuckyShot = isLuckyShotRequested(state);
        // False only when the front camera is selected and its resolution is 20MP; the rear camera
        // always passes this check.
        boolean res = !isFrontCameraSelected() || !settingsStore.match(Settings.CameraResolutionFront.class, RES_20MP);
        boolean isBatteryEnough = batteryStore.state().status.isNotLow();

        // forcePhotosolid in the tuning overrides every other condition, including battery level
        // and light.
        return (hasPhotoSolid && !disabledMicrovideo && isAuto && isLowLight && !needsHdr && configAllowed && !isLuckyShot && res && isBatteryEnough)
                || state.tuningConfiguration.forcePhotosolid;
    }

    @Override
    public boolean canTakeMicrovideo(PhotoState state) {
        // Example: a TAKING state with photoWithFlashBeingTaken true returns false, while TAKING
        // without precapture can still return true.
        return cameraStore.getCurrentCapabilities().supportsPhotosolid()
                && isAutoMode()
                && !state.bursting
                && !(state.status == PhotoStatus.TAKING && state.photoWithFlashBeingTaken);
    }

    @Override
    public boolean shouldUseDng(PhotoState state) {
        // DNG is produced only with JPEG+DNG selected, RAW support present and microvideo off.
        return isJpegAndDng() && cameraStore.getCurrentCapabilities().supportsRaw() && !state.bursting;
    }

    @Override
    public boolean shouldUseHdr(PhotoState state) {
        HdrValues hdrValue = settingsStore.getValueOf(CaptureSettings.Hdr.class);
        boolean manualModeEnabled = hdrValue.isManualModeEnabled();
        // Set through setAutoHdrReady and cleared by abort.
        boolean metered = state.sceneAutoHdrReady;
        // Photosolid takes priority: HDR is never chosen while photosolid applies, even with
        // manual HDR enabled.
        return !shouldUsePhotoSolid(state) && (manualModeEnabled || metered);
    }

    /**
     * isTaps carries the precapture flag from takePhoto; any precapture request prevents
     * deferring.
     */
    public boolean shouldDeferCapture(SettingsState settings, CaptureType captureType, PhotoState state, boolean isTaps) {
        boolean notHdr = !captureType.equals(CaptureType.HDR);
        boolean notPhotosolid = !captureType.equals(CaptureType.PHOTOSOLID);
        boolean notAuxCam = !captureType.equals(CaptureType.AUX_CAMERA);
        boolean notMicrovideoInProgress = !microvideoSession.isInProgress();
        // Reads the session's own isDisabled, which is separate from the microvideo setting that
        // takePhoto checks before calling this.
        boolean notMicrovideoIsDisabled = !microvideoSession.isDisabled();
        boolean notBurst = !captureType.equals(CaptureType.BURST);
        boolean notJpegAndDng = !settings.match(Settings.JpegFormat.class, JPEG_AND_DNG);
        boolean notCodeScanner = !state.codeScannerEnabled;
        // A low battery blocks deferring; the same battery status also blocks photosolid and the
        // aux camera.
        boolean enoughBattery = batteryStore.state().status.isNotLow();
        // Deferring requires every condition to hold: not a multi-frame or burst type, no
        // microvideo already capturing or disabled, no DNG, no code scanner, enough battery and no
        // precapture.
        return notHdr
                && notPhotosolid
                && notAuxCam
                && notMicrovideoInProgress
                && notMicrovideoIsDisabled
                && notBurst
                && notJpegAndDng
                && notCodeScanner
                && enoughBattery
                && !isTaps;
    }

    /**
     * The device profile flag is read fresh on each call rather than from the cached config field.
     */
    public boolean isAuxCameraAvailable(PhotoState state) {
        boolean enabled = DeviceUtils.getDeviceProfile().calibration.enabled;
        boolean frontCamera = isFrontCameraSelected();
        boolean auto = isAutoMode();
        // ev is the same ISO threshold flag that photosolid uses, so both need low light.
        // resolveCaptureType tries the aux camera before photosolid.
        boolean ev = threeAStore.state().isoAboveThreshold;
        boolean hdr = autoHdrHelper.isBusy();
        boolean enoughBattery = batteryStore.state().status.isNotLow();
        return enabled && !frontCamera && auto && ev && !hdr && enoughBattery;
    }

    public boolean isWdrRequested(PhotoState state) {
        // Only the tuning flag decides; no camera, mode or setting is checked. resolveCaptureType
        // tests it before any other type.
        return state.tuningConfiguration.forceWdr;
    }

    private boolean needsMultiFrame(PhotoState state, CaptureType captureType) {
        boolean needsHdr = captureType.equals(CaptureType.HDR);
        boolean usePhotosolid = captureType.equals(CaptureType.PHOTOSOLID);
        boolean useAuxCamera = captureType.equals(CaptureType.AUX_CAMERA);
        boolean useBokeh = captureType.equals(CaptureType.BOKEH_DUALCAM) || captureType.equals(CaptureType.BOKEH_SINGLECAM);
        boolean luckyShot = captureType.equals(CaptureType.LUCKY_SHOT);
        // Any other type, such as JPEG, BEAUTY, WDR or BURST, gets no early preview thumbnail.
        return needsHdr || usePhotosolid || useAuxCamera || useBokeh || luckyShot;
    }

    private void generateThumbnail(CaptureInfo info) {

        // Buffer size is width * height * 4 bytes for ARGB_8888, e.g. 1080x1920 gives 8,294,400
        // bytes. The block returns to the shared pool once its pixels are copied into the bitmap.
        MemoryBlock memMapped = PoolHolder.getSharedPool()
                .allocate(glRenderer.getViewWidth() * glRenderer.getViewHeight() * 4);

        // readPixels copies the renderer's current view, so the thumbnail shows the preview at the
        // moment of the call rather than the processed photo.
        glRenderer.readPixels(memMapped.getBuffer());

        // Rewound so the bitmap copy reads from the start of the buffer that readPixels just
        // filled.
        memMapped.getBuffer().rewind();
        // The bitmap is created at the view size, so copyPixelsFromBuffer fills it exactly from
        // the width*height*4 bytes just read.
        Bitmap bitmap = Bitmap.createBitmap(glRenderer.getViewWidth(), glRenderer.getViewHeight(),
                Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(memMapped.getBuffer());
        memMapped.release();

        Class<?> key = isFrontCameraSelected()
                ? Settings.CameraFormatFront.class
                : Settings.CameraFormatRear.class;
        CameraFormatValues format =
                (CameraFormatValues) settingsStore.state().settings.get(key).value();
        Size targetSize = format.equals(CameraFormatValues.SIXTEEN_NINE)
                ? SIZE_SIXTEEN_NINE
                : format.equals(CameraFormatValues.FOUR_THREE) ? SIZE_FOUR_THREE : SIZE_TWO_ONE;
        Matrix matrix = new Matrix();
        // The x scale uses the target height and the y scale the target width because the bitmap
        // is rotated afterwards. For example, a 1080-wide preview scaled for 4:3 uses 960/1080 on
        // x.
        matrix.setScale((float) targetSize.getHeight() / bitmap.getWidth(),
                (float) targetSize.getWidth() / bitmap.getHeight());
        // Rotates against the device orientation, so the thumbnail comes out upright for the
        // current rotation.
        matrix.postRotate(-info.rotation);
        // Filtering is off, so scaling and rotation sample pixels without smoothing.
        Bitmap rotated = Bitmap
                .createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

        PreviewJni.copyToBitmap(0, 0, rotated.getWidth(), rotated.getHeight(), rotated);

        // The thumbnail carries the capture's generationTimestamp, which is also set on the
        // CaptureInfo the capturer receives.
        dispatcher.dispatchOnUi(new ThumbnailCaptureAvailableAction(rotated, info.generationTimestamp));
    }

    private boolean isJpegAndDng() {
        return settingsStore.match(Settings.JpegFormat.class, JPEG_AND_DNG);
    }

    /**
     * Precedence for the threshold: DNG, manual HDR, photosolid in auto, portrait bokeh, auto HDR,
     * and JPEG as the fallback.
     */
    private int currentMemoryThreshold(PhotoState state) {
        // The threshold is judged from settings alone, without tuning flags, light or battery, so
        // it can differ from the type resolveCaptureType picks. For example, auto mode on a
        // photosolid device with HDR off and no DNG returns the PHOTOSOLID threshold even when a
        // JPEG is taken.
        boolean hasDngMode = isJpegAndDng() && cameraStore.getCurrentCapabilities().supportsRaw();
        if (hasDngMode) {
            return memoryThresholdFor(CaptureType.DNG);
        }

        HdrValues hdrValue = settingsStore.getValueOf(CaptureSettings.Hdr.class);
        if (hdrValue.isManualModeEnabled()) {
            return memoryThresholdFor(CaptureType.HDR);
        }

        boolean isAuto = settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO);
        // In auto mode, photosolid support alone decides here, while the capture decision also
        // needs low light.
        boolean hasPhotosolid = isAuto && cameraStore.getCurrentCapabilities().supportsPhotosolid();
        if (hasPhotosolid) {
            return memoryThresholdFor(CaptureType.PHOTOSOLID);
        }

        boolean bokehMode = settingsStore.match(Settings.CameraMode.class, CameraMode.PORTRAIT);
        if (bokehMode) {
            return settingsStore.isSingleCamBokehMode() ?
                    memoryThresholdFor(CaptureType.BOKEH_SINGLECAM) : memoryThresholdFor(CaptureType.BOKEH_DUALCAM);
        }

        boolean autoHdr = isAuto && hdrValue == HdrValues.AUTO;
        if (autoHdr) {
            return memoryThresholdFor(CaptureType.HDR);
        }

        return memoryThresholdFor(CaptureType.JPEG);
    }

    private boolean isBeautyMode() {
        return settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_BEAUTY);
    }

    @Override
    public boolean isFrontCamera() {
        // Always false, whatever camera is selected; isFrontCameraSelected is the method that
        // reads the camera setting.
        return false;
    }

    private int memoryThresholdFor(CaptureType captureType) {
        Timber.v("Obtain memory threshold for: " + captureType);

        // YUV and PHOTOSOLID share the same per-camera YUV threshold; any type not listed uses the
        // JPEG threshold.
        switch (captureType) {
            case DNG:
                return DeviceUtils.getDeviceProfile().buffer.stage7Bytes;
            case HDR:
                return DeviceUtils.getDeviceProfile().buffer.stage2Bytes;
            case YUV:
            case PHOTOSOLID:
                // Example: PHOTOSOLID returns stage6Bytes with the front camera and stage3Bytes
                // with the rear; WDR, LUCKY_SHOT, JPEG and other unlisted types fall to
                // stage1Bytes.
                return isFrontCameraSelected() ?
                        DeviceUtils.getDeviceProfile().buffer.stage6Bytes
                        : DeviceUtils.getDeviceProfile().buffer.stage3Bytes;
            case BOKEH_DUALCAM:
                return DeviceUtils.getDeviceProfile().buffer.stage4Bytes;
            case BOKEH_SINGLECAM:
                return DeviceUtils.getDeviceProfile().buffer.stage5Bytes;
            default:
                return DeviceUtils.getDeviceProfile().buffer.stage1Bytes;
        }
    }

    private void delayRelease(PhotoState state, PhotoStatus status) {
        // The threshold is fixed when the delay starts, so later setting changes do not alter it.
        // interval starts at 0, so the first check runs at once on the RxJava computation
        // scheduler, and take(1) ends polling after a single dispatch.
        final int threshold = currentMemoryThreshold(state);
        // Poll every 150 ms until enough memory is free, then dispatch the pending status once
        Flowable.interval(0L, 150L, TimeUnit.MILLISECONDS)
                .filter((Predicate<Long>) age -> hasLowMemory(threshold, age))
                .take(1L)
                .subscribe((Consumer<Long>) age -> dispatchPendingStatus(status, age));
    }

    /**
     * Returns true once there is enough memory, which is the condition that ends the polling.
     */
    private static boolean hasLowMemory(int threshold, Long age) {
        return ByteUtils.hasEnoughMemory(threshold);
    }

    private void dispatchPendingStatus(PhotoStatus status, Long age) {
        // Sends the status that releaseWithState held back, through dispatchOnUi because the
        // poller runs off the main thread.
        dispatcher.dispatchOnUi(new ChangePendingPhotoStatusAction(status));
    }

    private boolean isAutoMode() {
        return settingsStore.match(Settings.CameraMode.class, CameraMode.PHOTO_AUTO);
    }

    public boolean isLuckyShotRequested(PhotoState state) {
        return state.tuningConfiguration.forceLuckyShot;
    }

    @Override
    public PhotoState startMicrovideo(PhotoState state) {
        Timber.v("[MediaCodec] Start microvideo session");
        PhotoState newState = new PhotoState(state);
        newState.microvideoRecording = true;
        return newState;
    }

    @Override
    public PhotoState stopMicrovideo(PhotoState state) {
        Timber.v("[MediaCodec] Stop microvideo session");
        PhotoState newState = new PhotoState(state);
        // Only the flag in the copy changes; microvideoSession itself is not touched here.
        newState.microvideoRecording = false;
        return newState;
    }

    @Override
    public void setMicrovideoParam(String fps, Long microvideoSize) {
        microvideoSession.appendTarget(fps, microvideoSize);
    }

    private boolean isPipelineCapture(CaptureType captureType) {
        // These capture types bypass precapture; every other type may use it.
        return captureType != CaptureType.BURST
                && captureType != CaptureType.PHOTOSOLID
                && captureType != CaptureType.AUX_CAMERA
                && captureType != CaptureType.HDR;
    }

    /** Creates a ImageReader that will provide JPEG image data. */
    private ImageReader createRawReader(Size size) {
        // maxJpegImages from the device profile caps how many JPEGs can be acquired at once,
        // including any not yet closed.
        ImageReader reader = ImageReader.newInstance(
                size.getWidth(),
                size.getHeight(),
                ImageFormat.JPEG,
                config.capture.maxJpegImages);
        reader.setOnImageAvailableListener(imageListener, handlers.getCaptureProcessingHandler());

        return reader;
    }

    /**
     * Creates a ImageReader that will provide full-resolution YUV image data.
     */
    private ImageReader createYuvReader(Size captureSize) {
        ImageReader reader = ImageReader.newInstance(
                captureSize.getWidth(),
                captureSize.getHeight(),
                ImageFormat.YUV_420_888,
                config.capture.maxFrames);
        // On photosolid devices YUV frames are kept only while the session is READY; otherwise
        // every frame goes to the aux buffer.
        reader.setOnImageAvailableListener(cameraStore.getCurrentCapabilities().supportsPhotosolid() ? readyImageListener : imageListener, handlers.getCaptureProcessingHandler());
        return reader;

    }

    /**
     * Creates a ImageReader for microvideo session.
     */
    private ImageReader createMicrovideoReader(Size size) {
        // configure always passes one of the fixed sizes, so this branch is not taken from
        // configure.
        if (size == null) {
            return null;
        }
        // Up to 40 frames can be acquired at once; this bound is shared by frames in the main
        // buffer and frames held by the clip.
        ImageReader reader = ImageReader
                .newInstance(size.getWidth(), size.getHeight(), ImageFormat.YUV_420_888, 40);
        reader.setOnImageAvailableListener(microvideoImageListener, handlers.getCaptureProcessingHandler());

        // Only some device profiles make the video size follow the reader size.
        if (DeviceUtils.getDeviceProfile().microvideoUsesReaderSize) {
            microvideoSession.prepare(size);
        }

        return reader;
    }

    /**
     * Creates a ImageReader that will provide RAW sensor image data.
     */
    private ImageReader createPreviewReader(Size size) {
        // Reached through createCaptureReader with the RAW size. Its images go to the aux buffer
        // through imageListener.
        ImageReader reader = ImageReader.newInstance(size.getWidth(), size.getHeight(),
                ImageFormat.RAW_SENSOR, config.capture.maxDngImages);
        reader.setOnImageAvailableListener(imageListener, handlers.getCaptureProcessingHandler());
        return reader;
    }

    /** Creates a ImageReader for code scan. */
    private ImageReader createCodeScanReader(Size size) {
        // Half the YUV size in each dimension, e.g. 1920x1080 becomes 960x540. Two images are
        // enough because the scan listener takes only the latest image.
        ImageReader reader = ImageReader.newInstance((int) (size.getWidth() * .5f),
                (int) (size.getHeight() * .5f),
                ImageFormat.YUV_420_888,
                2);
        reader.setOnImageAvailableListener(codeScannerImageListener, handlers.getCaptureProcessingHandler());
        return reader;
    }

    private boolean isReadyToCapture(PhotoState state) {
        // A new capture is accepted only after the previous status reports finished.
        if (!state.status.isFinished()) {
            Timber.w("Photo action discarded, pipeline is still active");
            return false;
        }
        return true;
    }

    private boolean needsThumbnail(PhotoState state) {
        // A thumbnail is requested only when microvideo could run and no DNG is being saved.
        return canTakeMicrovideo(state) && !shouldUseDng(state);
    }

    @Override
    public void setTags(final List<String> tags) {
        // Scan formats go to CodeScanner only; the readers are unaffected.
        codeScanner.setScanFormats(tags);
    }

    /**
     * Set the size of the preview.
     */
    @Override
    public void setPreviewSize(final Size previewSize) {
        // Only CodeScanner receives the size; the photo readers are sized from capabilities in
        // configure.
        codeScanner.setPreviewSize(previewSize);
    }

    @Override
    public PhotoState markTransient(final PhotoState state) {
        PhotoState newState = new PhotoState(state);
        // Only sets the flag. The scan reader appears on the next configure, which then creates
        // none of the photo readers.
        newState.codeScannerEnabled = true;
        return newState;
    }

    @Override
    public PhotoState setLocation(final PhotoState state, final Result location) {
        PhotoState newState = new PhotoState(state);
        // Stores the scanned Result as lastScannedCode in a copy of the state.
        newState.lastScannedCode = location;
        return newState;
    }
}
