/*
 * Takes a portrait (bokeh) photo with two cameras: one request goes to the main capture session
 * and one to the auxiliary session. Each completion callback hands its result to its own
 * ImageMatcher, then on the photo controller handler takes the first YUV_420_888 image and stores
 * it until its partner arrives. When master image, slave image and pending capture info are all
 * set, processBokeh converts them to memory blocks and runs the native dual-camera snapshot,
 * unless blur is 0 or the bokeh requirements are not met. It then rotates, optionally beautifies,
 * encodes JPEG and dispatches the photo. Any failure sets captureFailed, closes held images and
 * reports the error, so a partner image that arrives later is closed instead of kept.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import io.reactivex.Single;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.CaptureFailedException;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessor;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.performance.actions.TransformationType;
import com.bq.camera3.camera.performance.actions.photo.portrait.PortraitProcessingEndAction;
import com.bq.camera3.camera.performance.actions.photo.portrait.PortraitProcessingStartAction;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.photos.ThumbnailImageErrorAction;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.ViewAnimations;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class BokehCaptureController implements PhotoCaptureSession {

    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final DualCameraStore dualCameraStore;
    private final ThreeAStore threeAStore;
    private final SettingsStore settingsStore;
    private final BokehSnapshotRequestBuilder requestBuilders;
    private final HandlerProvider handlerProvider;
    private final FaceDetectionStore faceDetectionStore;
    private final FaceBeautyProcessor beautyProcessor;
    private final DeviceConfig appConfig;
    private final Dispatcher dispatcher;

    /**
     * Each matcher receives the capture results from its own camera's callback and later pairs
     * them with images; release clears both.
     */
    private final ImageMatcher masterReader;
    private final ImageMatcher slaveReader;

    /**
     * Puts the largest face first, so index 0 of the sorted face list is the one whose area goes
     * to the native library.
     */
    private final Comparator<Rect> rectSorter = (left, right) -> compareRectArea(left, right);

    /**
     * Per-capture state shared by both camera callbacks; the image-matching steps that read and
     * write it are posted to the photo controller handler, so pairing runs on that one thread.
     */
    private PhotoCaptureSession.CaptureCallback callback;
    /**
     * Once true, images that arrive later for the same capture are closed and dropped instead of
     * being stored.
     */
    private boolean captureFailed = false;
    private ImageAndResult masterImage;
    private ImageAndResult slaveImage;
    /**
     * Set only from the master side, so the PhotoData and the final timestamp come from the master
     * frame's capture info.
     */
    private CaptureInfo pendingCapture;

    /* package */ BokehCaptureController(Dispatcher dispatcher,
                                         CameraStore cameraStore,
                                         SessionStore sessionStore,
                                         DualCameraStore dualCameraStore,
                                         FaceDetectionStore faceDetectionStore,
                                         ThreeAStore threeAStore,
                                         SettingsStore settingsStore,
                                         BokehSnapshotRequestBuilder requestBuilders,
                                         HandlerProvider handlerProvider,
                                         FaceBeautyProcessor beautyProcessor,
                                         ImageMatcher masterReader,
                                         ImageMatcher slaveReader) {
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.dualCameraStore = dualCameraStore;
        this.faceDetectionStore = faceDetectionStore;
        this.threeAStore = threeAStore;
        this.settingsStore = settingsStore;
        this.requestBuilders = requestBuilders;
        this.handlerProvider = handlerProvider;
        this.beautyProcessor = beautyProcessor;
        this.masterReader = masterReader;
        this.slaveReader = slaveReader;
        // Read once here for calibration values, while capture() and captureSlaveFrame read the
        // device profile again on each call.
        appConfig = DeviceUtils.getDeviceProfile();
    }

    // Sorts rects by area, largest first
    private static int compareRectArea(Rect left, Rect right) {
        // Arguments are swapped to get descending order; for example left 100x50 (5000) and right
        // 40x40 (1600) gives compare(1600, 5000) < 0, so the 100x50 rect sorts first.
        return Integer.compare(right.width() * right.height(), left.width() * left.height());
    }

    @Override
    public void capture(CaptureCallback callback, CaptureInfo captureInfo) {
        // Replaced on every capture; handleFailure and processBokeh report to whichever callback
        // was stored last.
        this.callback = callback;
        // Cleared so a failure from the previous capture does not make this capture's images be
        // discarded.
        this.captureFailed = false;

        // According to the DeviceConfig it gets the device master camera id. so, it depends on the device which image needs to be requested first.
        // That's why, If the master camera is currently enabled, it'll take the master image first. Otherwise, load first the slave image.
        if (DeviceUtils.getDeviceProfile().calibration.mainCameraId.equals(cameraStore.state().cameraDevice.getId())) {
            captureMasterFrame(captureInfo);
            captureSlaveFrame(captureInfo);
        } else {
            captureSlaveFrame(captureInfo);
            captureMasterFrame(captureInfo);
        }
    }

    private void captureMasterFrame(final CaptureInfo captureInfo) {
        try {
            // Only the first builder from createRequests is used, built for the currently open
            // camera device.
            CaptureRequest.Builder builder = requestBuilders.createRequests(cameraStore.state().cameraDevice.getId()).get(0);
            // The completion callback runs on the capture callback handler; it feeds the matcher
            // at once but posts the matching step to the photo controller handler, where the
            // shared fields are touched.
            sessionStore.state().captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    Timber.d("Bokeh master camera onCaptureCompleted");
                    masterReader.addResult(result);
                    handlerProvider.getPhotoControllerHandler().post(() -> {
                        handleCaptureResult(result, captureInfo);
                    });
                }

                private void handleCaptureResult(TotalCaptureResult result, CaptureInfo captureInfo) {
                    // A null or empty match list is treated the same as a failed capture.
                    List<ImageAndResult> imageAndResults = masterReader.matchImages(1, 1000);

                    if (imageAndResults == null || imageAndResults.isEmpty()) {
                        handleFailure(new CaptureFailedException(), captureInfo.generationTimestamp);
                    } else {
                        // Only YUV_420_888 images are kept; removeAll leaves any other formats in
                        // the original list.
                        List<ImageAndResult> filteredImages = filterByFormat(imageAndResults, ImageFormat.YUV_420_888);
                        imageAndResults.removeAll(filteredImages);

                        if (!filteredImages.isEmpty()) {
                            // Only the first matching YUV image is used for the bokeh pair.
                            ImageAndResult imageAndResult = filteredImages.get(0);

                            Timber.d("Master image for bokeh capture available with frame number %s and timestamp %s ns",
                                    result.getFrameNumber(),
                                    imageAndResult.image.getTimestamp());

                            // Passing true stores this as the master image and also records the
                            // capture info as pending.
                            onImageAvailable(imageAndResult, captureInfo, true);
                        } else {
                            handleFailure(new CaptureFailedException(), captureInfo.generationTimestamp);
                        }
                    }
                }

                @Override
                @SuppressLint("DefaultLocale")
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    // The message records the failure reason, frame number and whether an image
                    // was still captured; handleFailure is posted so it runs on the same handler
                    // as the success path.
                    RuntimeException e = new RuntimeException(String.format(
                            "Capture failed: Reason %s in frame %d, was image captured? -> %s",
                            failure.getReason(),
                            failure.getFrameNumber(),
                            failure.wasImageCaptured())
                    );
                    Timber.d(e, "Cannot take bokeh picture: master camera capture failed!");
                    handlerProvider.getPhotoControllerHandler().post(() -> handleFailure(e, captureInfo.generationTimestamp));
                }
            }, handlerProvider.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            Timber.d(e, "Cannot take bokeh picture: master camera capture error!");
            handleFailure(e, captureInfo.generationTimestamp);

            // One second after the error, onMasterRetry dispatches a thumbnail error carrying this
            // capture's timestamp; no new request is submitted.
            Single.timer(1000L, TimeUnit.MILLISECONDS).subscribe(l -> onMasterRetry(captureInfo, l.longValue()));
        }
    }

    private void onMasterRetry(CaptureInfo captureInfo, long time) {
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    private void captureSlaveFrame(final CaptureInfo captureInfo) {
        try {
            // Same flow as the master frame, but the request targets the aux camera id from the
            // device profile and goes through the dual camera store's auxiliary session.
            CaptureRequest.Builder builder = requestBuilders
                    .createRequests(DeviceUtils.getDeviceProfile().calibration.auxCameraId).get(0);
            dualCameraStore.state().auxCaptureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    Timber.d("Bokeh slave camera onCaptureCompleted");
                    slaveReader.addResult(result);
                    handlerProvider.getPhotoControllerHandler().post(() -> {
                        handleCaptureResult(result, captureInfo);
                    });
                }

                private void handleCaptureResult(TotalCaptureResult result, CaptureInfo captureInfo) {
                    List<ImageAndResult> imageAndResults = slaveReader.matchImages(1, 1000);

                    if (imageAndResults == null || imageAndResults.isEmpty()) {
                        handleFailure(new CaptureFailedException(), captureInfo.generationTimestamp);
                    } else {
                        List<ImageAndResult> filteredImages = filterByFormat(imageAndResults, ImageFormat.YUV_420_888);

                        imageAndResults.removeAll(filteredImages);

                        if (!filteredImages.isEmpty()) {
                            ImageAndResult imageAndResult = filteredImages.get(0);

                            Timber.d("Slave image for bokeh capture available with frame number %s and timestamp %s ns",
                                    result.getFrameNumber(),
                                    imageAndResult.image.getTimestamp());

                            // Passing false stores this only as the slave image; pendingCapture
                            // stays as set by the master side.
                            onImageAvailable(imageAndResult, captureInfo, false);
                        } else {
                            handleFailure(new CaptureFailedException(), captureInfo.generationTimestamp);
                        }
                    }
                }

                @Override
                @SuppressLint("DefaultLocale")
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    RuntimeException e = new RuntimeException(String.format(
                            "Capture failed: Reason %s in frame %d, was image captured? -> %s",
                            failure.getReason(),
                            failure.getFrameNumber(),
                            failure.wasImageCaptured())
                    );
                    Timber.d(e, "Cannot take bokeh picture: slave camera capture failed!");
                    handlerProvider.getPhotoControllerHandler().post(() -> handleFailure(e, captureInfo.generationTimestamp));
                }
            }, handlerProvider.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            Timber.d(e, "Cannot take bokeh picture: slave camera capture error!");
            handleFailure(e, captureInfo.generationTimestamp);

            // As on the master side, the delayed action only dispatches a thumbnail error for this
            // capture's timestamp.
            Single.timer(1000L, TimeUnit.MILLISECONDS).subscribe(l -> onSlaveRetry(captureInfo, l.longValue()));
        }
    }

    private void onSlaveRetry(CaptureInfo captureInfo, long time) {
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
        // Clearing the matchers drops any results or images they still hold for both cameras.
        masterReader.clear();
        slaveReader.clear();
    }

    /**
     * Can run once for each camera side of the same capture, so callback.onError may be called
     * twice; the flag stays set until the next capture() call.
     */
    private void handleFailure(Exception e, long timestamp) {
        captureFailed = true;

        if (slaveImage != null) {
            slaveImage.image.close();
            slaveImage = null;
        }

        if (masterImage != null) {
            masterImage.image.close();
            masterImage = null;
        }

        // Clearing pendingCapture makes the three-way check in onImageAvailable fail, so
        // processBokeh cannot start for this capture.
        if (pendingCapture != null) {
            pendingCapture = null;
        }

        callback.onError(e);
        // This error action carries -1, while the timed and late-image paths pass the capture's
        // own generation timestamp.
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(-1));
    }

    /**
     * If reading an image format throws IllegalStateException, an empty list is returned, and
     * callers then treat the frame as failed.
     */
    private List<ImageAndResult> filterByFormat(List<ImageAndResult> imageAndResults, int imageFormat) {
        List<ImageAndResult> filteredImages;

        try {
            filteredImages = imageAndResults.stream()
                    .filter(imageAndResult -> matchesFormat(imageFormat, imageAndResult))
                    .collect(Collectors.toList());
        } catch (IllegalStateException e) {
            Timber.d(e, "Error retrieving the images for the format %s", imageFormat);
            filteredImages = new ArrayList<>();
        }

        return filteredImages;
    }

    private static boolean matchesFormat(int imageFormat, ImageAndResult imageAndResult) {
        return imageFormat == imageAndResult.image.getFormat();
    }

    private void onImageAvailable(ImageAndResult imageAndResult, CaptureInfo captureInfo, boolean isMaster) {
        // A late partner image of a failed capture is closed here, since nothing else would hold a
        // reference to it.
        if (captureFailed) {
            Timber.v("Any of the captures failed, so close the other image");

            imageAndResult.image.close();
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));

            return;
        }

        if (isMaster) {
            masterImage = imageAndResult;
            pendingCapture = captureInfo;
        } else {
            slaveImage = imageAndResult;
        }

        // Processing starts on the handler of whichever image arrives second; the first one only
        // gets stored.
        if (masterImage != null && pendingCapture != null && slaveImage != null) {
            processBokeh(captureInfo);
        }
    }

    private void processBokeh(CaptureInfo captureInfo) {
        // The matching TRANSFORM end action is dispatched only inside the native-processing branch
        // below.
        dispatcher.dispatchOnUi(new PortraitProcessingStartAction(captureInfo, TransformationType.TRANSFORM));
        // Every block that gets a reference is tracked here, so the finally step releases whatever
        // is still held, on success or error.
        Vector<MemoryBlock> blocks = new Vector<>();
        int snapshotResult = -1;

        try {
            // Image timestamps are in nanoseconds, so dividing by 1000000 gives milliseconds, for
            // example 33000000 ns logs as 33 ms.
            Timber.d("[DUAL] Images from both cameras available for bokeh snapshot.\n Timestamp difference (master - slave): %s ms",
                    (masterImage.image.getTimestamp() - slaveImage.image.getTimestamp()) / 1000000);

            CameraCapabilities capabilities = cameraStore.state().capabilities.get(appConfig.calibration.mainCameraId);
            // A missing capability entry for the main camera falls back to orientation 0.
            final int sensorOrientation = capabilities != null ? capabilities.getSensorOrientation2() : 0;
            // The output size is the master image size; the slave image may be a different size
            // and is sent to native code separately.
            final Size outputSize = new Size(masterImage.image.getWidth(), masterImage.image.getHeight());
            // The sensor orientation comes from capability key "0" for a rear capture and "1"
            // otherwise.
            final int rotationDegrees = RotationUtil.computeRotation(!captureInfo.isRearCamera, captureInfo.rotation,
                    cameraStore.state().capabilities.get(captureInfo.isRearCamera ? "0" : "1").getSensorOrientation2());
            MemoryBlock processedImage;
            // The master Image is closed during conversion, so from here on only the memory block
            // holds its pixels.
            MemoryBlock sourceMasterImage = BitmapUtils.imageToBufferAndClose(masterImage.image);

            ManagedRefUtil.addRef(sourceMasterImage, blocks);

            // A blur level of 0 passes the master buffer through untouched and closes the slave
            // image without converting it.
            if (settingsStore.match(Settings.BokehBlur.class, 0)) {
                Timber.d("Blur level is 0, don't apply bokeh");
                captureInfo.bokeh.setActive(true);
                processedImage = sourceMasterImage;
                slaveImage.image.close();
            } else if (faceDetectionStore.state().bokehFaces.isEmpty() && threeAStore.state().isoAboveThreshold) {
                Timber.d("Bokeh requirements aren't met, don't apply bokeh");
                captureInfo.bokeh.setActive(true);
                processedImage = sourceMasterImage;
                slaveImage.image.close();
            } else {
                final Size slaveSize = new Size(slaveImage.image.getWidth(), slaveImage.image.getHeight());
                MemoryBlock sourceSlaveImage;

                if (!faceDetectionStore.state().bokehFaces.isEmpty()) {
                    // Scale the faces to the output image size
                    ArrayList<Rect> faceRects = faceDetectionStore.state().bokehFaces;
                    // Sorting changes the face list held in the face detection store's state, not
                    // a copy.
                    faceRects.sort(rectSorter);

                    final List<Rect> scaledFaces = MeteringHelper.scaleRects(
                            faceRects.toArray(new Rect[faceRects.size()]),
                            threeAStore.state().cameraSensorCropRect,
                            MeteringHelper.toRect(outputSize)
                    );

                    // The largest-face size is the unscaled area of the first rect after sorting,
                    // for example 200x150 gives 30000.
                    BokehDualCameraJniInterface.setBokehSnapshotFaceData(
                            scaledFaces.toArray(new Rect[scaledFaces.size()]),
                            faceRects.get(0).width() * faceRects.get(0).height()
                    );
                } else {
                    BokehDualCameraJniInterface.setBokehSnapshotFaceData(null, 0f);
                }

                PointF focusPoint;
                // The first AF region is mapped into output-image coordinates using the camera
                // facing and sensor orientation.
                if (!threeAStore.state().afState.regionsList.isEmpty()) {
                    focusPoint = MeteringHelper.transformPoint(
                            threeAStore.state().afState.regionsList.get(0),
                            !pendingCapture.isRearCamera,
                            sensorOrientation,
                            MeteringHelper.toRect(outputSize)
                    );
                } else {
                    // If not focus point present use the center of the image
                    focusPoint = new PointF(outputSize.getWidth() / 2, outputSize.getHeight() / 2);
                }
                BokehDualCameraJniInterface.setBokehSnapshotFocusPoint((int) focusPoint.x, (int) focusPoint.y);

                // Crop both active arrays to the aspect ratio of the output image
                final Rect masterActiveArray = new Rect(capabilities.getActiveArraySize());
                final Rect slaveActiveArray = new Rect(cameraStore.state().capabilities.get(appConfig.calibration.auxCameraId)
                        .getActiveArraySize());

                // For example a 4000x3000 output gives a ratio of about 1.333, and both active
                // arrays are adjusted to it.
                final float outputAr = (float) outputSize.getWidth() / outputSize.getHeight();
                MeteringHelper.adjustRectToRatio(ViewAnimations.AspectRatio.RATIO_FOUR_THREE, masterActiveArray, outputAr);
                MeteringHelper.adjustRectToRatio(ViewAnimations.AspectRatio.RATIO_FOUR_THREE, slaveActiveArray, outputAr);

                sourceSlaveImage = BitmapUtils.imageToBufferAndClose(slaveImage.image);
                ManagedRefUtil.addRef(sourceSlaveImage, blocks);
                // The output buffer is sized to the master source, since the native result has the
                // master image's dimensions.
                final MemoryBlock bokehOutBuffer = PoolHolder.getSharedPool().allocate(sourceMasterImage.getCapacity());

                ManagedRefUtil.addRef(bokehOutBuffer, blocks);

                // Width is passed as the row stride for both images, which relies on the converted
                // buffers being packed with no row padding.
                snapshotResult = BokehDualCameraJniInterface.takeSnapshot(
                        sourceMasterImage.getUsableBuffer(),
                        sourceSlaveImage.getUsableBuffer(),
                        bokehOutBuffer.getUsableBuffer(),
                        outputSize.getWidth(), outputSize.getHeight(), outputSize.getWidth(),
                        slaveSize.getWidth(), slaveSize.getHeight(), slaveSize.getWidth(),
                        appConfig.calibration.fieldOfView,
                        appConfig.calibration.calibrationMode,
                        appConfig.calibration.calibrationPath,
                        masterActiveArray.width(), masterActiveArray.height(),
                        slaveActiveArray.width(), slaveActiveArray.height()
                );

                // The slave block is no longer needed once the native call returns, whatever the
                // result.
                ManagedRefUtil.removeRef(sourceSlaveImage, blocks);

                // Only 0 counts as success; any other return falls back to the unprocessed master
                // image.
                final boolean isSnapshotResultValid = snapshotResult == 0;

                dispatcher.dispatchOnUi(new PortraitProcessingEndAction(
                        captureInfo,
                        TransformationType.TRANSFORM,
                        isSnapshotResultValid
                ));

                if (!isSnapshotResultValid) {
                    Timber.w("Bokeh JNI process failed.");
                    ManagedRefUtil.removeRef(bokehOutBuffer, blocks);
                    // On native failure the master image continues down the pipeline and the
                    // unused output buffer is released.
                    processedImage = sourceMasterImage;
                    captureInfo.bokeh.setActive(true);
                } else {
                    Timber.d("Bokeh JNI process successful.");
                    // On success the master source is released and the bokeh output buffer takes
                    // its place.
                    ManagedRefUtil.removeRef(sourceMasterImage, blocks);
                    processedImage = bokehOutBuffer;
                }
            }

            // Kept so its reference can be dropped after rotation; with no rotation both ref calls
            // below hit the same block, adding and then removing one reference.
            final MemoryBlock unrotatedImage = processedImage;
            if (rotationDegrees != 0) {
                dispatcher.dispatchOnUi(new PortraitProcessingStartAction(captureInfo, TransformationType.ROTATE));
                processedImage = BitmapUtils.rotateBuffer(processedImage, outputSize.getWidth(), outputSize.getHeight(), rotationDegrees);
            }

            ManagedRefUtil.addRef(processedImage, blocks);
            ManagedRefUtil.removeRef(unrotatedImage, blocks);

            dispatcher.dispatchOnUi(new PortraitProcessingEndAction(
                    captureInfo,
                    TransformationType.ROTATE,
                    rotationDegrees != 0
            ));

            // imageSize is the size after rotation, used for beauty and JPEG encoding, while
            // PhotoData below still gets the unrotated outputSize.
            final Size imageSize = BitmapUtils.getSwappedSize(rotationDegrees, outputSize.getWidth(), outputSize.getHeight());
            if (beautyProcessor.isEnabled()) {
                MemoryBlock beautyOutBuffer = beautyProcessor.process(processedImage, blocks, imageSize, captureInfo);
                // A null result keeps the current buffer and sets the face beauty flag on the
                // capture info.
                if (beautyOutBuffer != null) {
                    ManagedRefUtil.removeRef(processedImage, blocks);
                    processedImage = beautyOutBuffer;
                } else {
                    captureInfo.faceBeauty.setEnabled(true);
                }
            }

            Timber.i("Bokeh process successful.");

            dispatcher.dispatchOnUi(new PortraitProcessingStartAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG));
            final MemoryBlock jpgBuffer = BitmapUtils.encodeJpegBuffer(
                    processedImage,
                    imageSize.getWidth(),
                    imageSize.getHeight(),
                    settingsStore.getValueOf(Settings.JpegQuality.class).getQuality()
            );
            // Rewound so whoever reads the JPEG starts from position 0.
            jpgBuffer.getBuffer().rewind();
            // jpgBuffer is never added to blocks, so the finally release leaves it alive for the
            // PhotoData.
            ManagedRefUtil.removeRef(processedImage, blocks);

            dispatcher.dispatchOnUi(new PortraitProcessingEndAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG, true));

            dispatcher.dispatchOnUi(new PhotoAvailableAction(
                    new PhotoData(
                            jpgBuffer,
                            outputSize,
                            masterImage.result,
                            OutputFormat.YUV,
                            pendingCapture
                    )));
            // Cleared before onSuccess so the next capture starts with no held images; both Images
            // were already closed during conversion.
            pendingCapture = null;
            masterImage = null;
            slaveImage = null;

            callback.onSuccess();
        } catch (Exception e) {
            Timber.d(e, "Error creating the bokeh snapshot");
            // Any error in the pipeline is reported using the pending capture's generation
            // timestamp.
            handleFailure(e, pendingCapture.generationTimestamp);
        } finally {
            // Releases every block still tracked, including ones added before an exception was
            // thrown.
            ManagedRefUtil.releaseAll(blocks);
        }
    }
}
