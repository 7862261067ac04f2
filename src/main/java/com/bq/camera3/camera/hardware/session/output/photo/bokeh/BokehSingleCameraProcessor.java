/*
 * Takes a single-camera portrait (bokeh) photo and turns it into a JPEG. capture() submits one
 * request, and when its result arrives the result is queued in the ImageMatcher and matched with
 * its image on the photo controller handler. The first YUV image goes to a background task that
 * may run the native blur, then rotates, may apply face beauty, encodes to JPEG, mirrors and
 * dispatches a PhotoAvailableAction. The PipelineController counts in-flight portrait captures: it
 * is raised before background work and lowered by releasePipelineAndNotify or stop(), and that
 * logic decides when the stored callback hears onSuccess or onError. Each failure path dispatches
 * a ThumbnailImageErrorAction carrying the capture's generation timestamp.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import io.reactivex.Completable;
import io.reactivex.Single;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.CaptureFailedException;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;
import com.bq.camera3.camera.hardware.session.output.photo.ImageMirroring;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyProcessor;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.performance.actions.TransformationType;
import com.bq.camera3.camera.performance.actions.photo.portrait.PortraitProcessingEndAction;
import com.bq.camera3.camera.performance.actions.photo.portrait.PortraitProcessingStartAction;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.photos.ThumbnailImageErrorAction;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class BokehSingleCameraProcessor implements ImageMirroring, PhotoCaptureSession {

    /**
     * Builds the still-capture request. Only the first builder of the list it returns is
     * submitted.
     */
    private final BokehRequestBuilder requestFactory;
    private final SessionStore sessionStore;
    private final CameraStore cameraStore;
    private final SettingsStore settingsStore;
    private final FaceDetectionStore faceDetectionStore;
    private final ThreeAStore threeAStore;
    private final RotationStore rotationStore;
    private final Dispatcher dispatcher;
    private final SchedulerProvider scheduler;
    private final HandlerProvider handlerProvider;
    /**
     * Shared counter of in-flight portrait captures plus a deferred flag. Both decide whether the
     * caller is released right away or only after processing ends.
     */
    private final PipelineController pipelineTracker;
    private final FaceBeautyProcessor faceBeautyProcessor;
    /**
     * Pairs capture results with their images. Results are added from the capture callback,
     * matching runs on the photo controller handler, and release() clears it.
     */
    private final ImageMatcher imageQueue;

    /**
     * Overwritten by every capture() call and read later from handler threads and the background
     * task, so results are always reported to the callback of the most recent capture.
     */
    private PhotoCaptureSession.CaptureCallback callback;

    BokehSingleCameraProcessor(BokehRequestBuilder requestFactory,
                               SessionStore sessionStore,
                               CameraStore cameraStore,
                               SettingsStore settingsStore,
                               FaceDetectionStore faceDetectionStore,
                               ThreeAStore threeAStore,
                               RotationStore rotationStore,
                               Dispatcher dispatcher,
                               SchedulerProvider scheduler,
                               HandlerProvider handlerProvider,
                               PipelineController pipelineTracker,
                               FaceBeautyProcessor faceBeautyProcessor,
                               ImageMatcher imageQueue) {
        this.requestFactory = requestFactory;
        this.sessionStore = sessionStore;
        this.cameraStore = cameraStore;
        this.settingsStore = settingsStore;
        this.faceDetectionStore = faceDetectionStore;
        this.threeAStore = threeAStore;
        this.rotationStore = rotationStore;
        this.dispatcher = dispatcher;
        this.scheduler = scheduler;
        this.handlerProvider = handlerProvider;
        this.pipelineTracker = pipelineTracker;
        this.faceBeautyProcessor = faceBeautyProcessor;
        this.imageQueue = imageQueue;
    }

    @Override
    public void capture(CaptureCallback callback, CaptureInfo captureInfo) {
        // Stored before the request is submitted because processCapturedImages and
        // releasePipelineAndNotify report through this field, not through the parameter.
        this.callback = callback;

        Timber.v("Capture bokeh single cam");
        try {
            CaptureRequest.Builder builder = requestFactory.buildRequests().get(0);

            SessionState sessionState = sessionStore.state();
            // Submits a one-shot capture rather than a repeating request. Its callbacks run on the
            // capture callback handler passed as the last argument.
            sessionState.captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // The result must be queued before matching is posted, otherwise the matcher
                    // has nothing to pair the image with. Matching itself runs on the photo
                    // controller handler, not on this callback thread.
                    imageQueue.addResult(result);

                    handlerProvider.getPhotoControllerHandler().post(() -> processCapturedImages(captureInfo));
                }

                private void processCapturedImages(CaptureInfo captureInfo) {

                    // Requests one image/result pair and passes 1000 as the second argument. A
                    // null return skips the YUV branch and falls through to the error report.
                    List<ImageAndResult> images = imageQueue.matchImages(1, 1000);

                    if (images != null) {

                        // Only YUV_420_888 images are processed. removeAll leaves any other
                        // formats in images, and they are not used further here.
                        List<ImageAndResult> yuvImages = filterByFormat(images, ImageFormat.YUV_420_888);
                        images.removeAll(yuvImages);

                        // The first YUV image is handed off and the method returns. An empty YUV
                        // list, like a null match, ends in the error report below.
                        if (!yuvImages.isEmpty()) {
                            processInBackground(yuvImages.get(0), captureInfo);
                            return;
                        }
                    }

                    // Call the error
                    BokehSingleCameraProcessor.this.callback.onError(new CaptureFailedException());

                    dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    // Puts the framework's failure reason, frame number and whether an image was
                    // captured into the message, so the log shows why the frame failed.
                    RuntimeException exception = new RuntimeException(String.format(
                            "Capture failed: Reason %s in frame %d, was image captured? -> %s",
                            failure.getReason(),
                            failure.getFrameNumber(),
                            failure.wasImageCaptured()));

                    Timber.d(exception, "Cannot take picture, capture failed!");
                    // Here `callback` is the capture() parameter, because a parameter in scope
                    // shadows the enclosing field. This path does not touch the pipeline counter.
                    callback.onError(exception);

                    dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
                }
            }, handlerProvider.getCaptureCallbackHandler());

        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            Timber.d(e, "Cannot take picture, capture error!");
            callback.onError(e);
            // The caller hears the error at once, but the thumbnail error is dispatched through an
            // Rx timer 1000 ms later.
            Single.timer(1000L, TimeUnit.MILLISECONDS).subscribe(l -> onDelayedFailure(captureInfo, l));
        }
    }

    /**
     * The timer's emitted value l is ignored. Only the capture's generation timestamp is used.
     */
    private void onDelayedFailure(CaptureInfo captureInfo, Long l) {
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    /**
     * Returns a new list with the images whose format equals the argument. If reading any image's
     * format throws IllegalStateException (as a closed Image does), the result is an empty list
     * rather than a partial one.
     */
    private List<ImageAndResult> filterByFormat(List<ImageAndResult> images, int format) {
        try {
            return images.stream()
                    .filter(imageAndResult -> matchesFormat(format, imageAndResult))
                    .collect(Collectors.toList());
        } catch (IllegalStateException e) {
            Timber.d(e, "Error retrieving the images for the format %s", format);
            return new ArrayList<>();
        }
    }

    private static boolean matchesFormat(int format, ImageAndResult imageAndResult) {
        return format == imageAndResult.image.getFormat();
    }

    private void processInBackground(ImageAndResult result, CaptureInfo captureInfo) {
        // Raised before the hand-off, so the decrement in releasePipelineAndNotify (or in stop)
        // balances it even if processing fails.
        pipelineTracker.incrementCounter(CaptureType.BOKEH_SINGLECAM);

        // Go to background thread
        Completable.fromAction(() -> runProcessing(result, captureInfo))
                .subscribeOn(scheduler.getSingleScheduler())
                .subscribe();
    }

    private void runProcessing(ImageAndResult result, CaptureInfo captureInfo) {
        processBokehImage(result, captureInfo);
    }

    private void processBokehImage(ImageAndResult result, CaptureInfo captureInfo) {
        // Holds the buffers registered through ManagedRefUtil for this capture, so releaseAll can
        // free whatever is still listed on both the early-return path and in finally.
        Vector<MemoryBlock> refs = new Vector<>();

        MemoryBlock rotatedYuv;
        Size imageSize;
        MemoryBlock yuvBuffer;
        try {
            imageSize = new Size(result.image.getWidth(), result.image.getHeight());

            // Start portrait process
            dispatcher.dispatchOnUi(new PortraitProcessingStartAction(captureInfo, TransformationType.TRANSFORM));

            // Convert the captured image into a buffer
            yuvBuffer = BitmapUtils.imageToBufferAndClose(result.image);

            // Keep a reference to the original image buffer
            ManagedRefUtil.addRef(yuvBuffer, refs);
            // rotatedYuv is the current working buffer through every later stage (blurred,
            // rotated, beautified, encoded), not only rotated data. It starts as the raw YUV copy.
            rotatedYuv = yuvBuffer;

        } catch (Exception e) {
            Timber.d(e, "Error obtaining the captured yuv");
            // force is false, so if no other portrait capture is still counted and the controller
            // reports bokeh available, the callback gets this error even though the pipeline was
            // never deferred.
            finishFailedCapture(CaptureType.BOKEH_SINGLECAM, false, e);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));

            ManagedRefUtil.releaseAll(refs);
            return;
        }

        // With capacity left, the caller gets onSuccess now, before processing finishes. Otherwise
        // the pipeline is marked deferred and the outcome is reported later by
        // releasePipelineAndNotify, once the count reaches zero.
        if (pipelineTracker.isBokehAvailable()) {
            Timber.d("Processing Portrait, active: %d", pipelineTracker.getBokehCount());
            callback.onSuccess();
        } else {
            pipelineTracker.setDeferred(true);
            Timber.d("Processing Portrait, LOCK pipeline, active: %d", pipelineTracker.getBokehCount());
        }

        try {
            CameraCapabilities capabilities = cameraStore.getCurrentCapabilities();
            // Falls back to 0 when no current capabilities are known. This value is used only for
            // the native blur's rotation argument.
            int desiredOrientation = capabilities != null ? capabilities.getSensorOrientation() : 0;

            // Capabilities are looked up by id "0" for the rear camera and "1" otherwise. The
            // resulting rotation, with the first argument true for a non-rear camera, drives the
            // buffer rotation further down.
            String currentCameraId = captureInfo.isRearCamera ? "0" : "1";
            CameraCapabilities capabilitiesRear = cameraStore.state().capabilities.get(currentCameraId);
            int rotation = RotationUtil.computeRotation(!captureInfo.isRearCamera, captureInfo.rotation, capabilitiesRear.getSensorOrientation());

            // Apply the portrait only when the blur level is not 0 and the bokeh requirements are met
            boolean shouldApplyBlur = true;

            if (settingsStore.match(Settings.BokehBlur.class, 0)) { // this is the key to know if we have to apply the effect or not (and the blur level selected)
                shouldApplyBlur = false;
                Timber.d("Blur level is 0, don't apply bokeh");
            } else {
                // only is necessary to check the bokeh conditions if we are trying to apply the effect in the rear camera
                if (settingsStore.match(Settings.CameraId.class, "0")) {
                    // The requirement check runs only when the CameraId setting is "0". Blur is
                    // skipped only when there are no bokeh faces and the focus distance is below
                    // 0.3. Example: no faces and 0.2 skips the blur, while one face at 0.2, or no
                    // faces at 0.5, keeps it.
                    if (faceDetectionStore.state().bokehFaces.isEmpty() && threeAStore.state().afState.lensFocusDistance < 0.3) {
                        shouldApplyBlur = false;
                        Timber.d("Bokeh requirements aren't met, don't apply bokeh");
                    }
                }
            }

            if (shouldApplyBlur) {
                boolean success;

                // The output block has the same capacity as the input YUV block. It is registered
                // in refs so it is freed if a later step throws.
                final MemoryBlock resultBuffer = PoolHolder.getSharedPool().allocate(yuvBuffer.getCapacity());
                ManagedRefUtil.addRef(resultBuffer, refs);

                // The image width is passed both as the width and as the fifth argument. The last
                // argument combines device rotation with the sensor orientation found above. A
                // return value of 0 counts as success.
                int error = BokehSingleCameraJniInterface.takeSnapshot(
                        yuvBuffer.getUsableBuffer(),
                        resultBuffer.getUsableBuffer(),
                        imageSize.getWidth(),
                        imageSize.getHeight(),
                        imageSize.getWidth(),
                        RotationUtil.computeRotation(true, rotationStore.state().deviceRotation, desiredOrientation));
                success = error == 0;

                dispatcher.dispatchOnUi(new PortraitProcessingEndAction(captureInfo, TransformationType.TRANSFORM, success));

                // On failure the unblurred YUV stays as the working buffer, the result block is
                // taken out of refs, and captureInfo.bokeh is set active.
                if (!success) {
                    Timber.w("Bokeh singlecam process failed.");
                    ManagedRefUtil.removeRef(resultBuffer, refs);

                    captureInfo.bokeh.setActive(true);
                } else {
                    Timber.w("Bokeh singlecam process successful.");
                    // On success the original YUV leaves refs and the blurred block becomes the
                    // working buffer.
                    ManagedRefUtil.removeRef(yuvBuffer, refs);
                    rotatedYuv = resultBuffer;
                }
            }

            MemoryBlock rotatedBuffer;
            // Rotation 0 reuses the working buffer. Any other value makes rotateBuffer return a
            // new block built from the unrotated width and height.
            if (rotation != 0) {
                dispatcher.dispatchOnUi(new PortraitProcessingStartAction(captureInfo, TransformationType.ROTATE));
                rotatedBuffer = BitmapUtils.rotateBuffer(rotatedYuv,
                        imageSize.getWidth(),
                        imageSize.getHeight(),
                        rotation);
            } else {
                rotatedBuffer = rotatedYuv;
            }

            // The order matters when rotation is 0: rotatedBuffer and rotatedYuv are then the same
            // block, so it is added before it is removed.
            ManagedRefUtil.addRef(rotatedBuffer, refs);
            ManagedRefUtil.removeRef(rotatedYuv, refs);
            rotatedYuv = rotatedBuffer;
            dispatcher.dispatchOnUi(new PortraitProcessingEndAction(captureInfo, TransformationType.ROTATE, true));

            // Every later stage (face beauty, JPEG encoding, PhotoData) uses this size, derived
            // from the rotation, not the sensor-oriented imageSize.
            Size imageRotatedSize = BitmapUtils.getSwappedSize(rotation, imageSize.getWidth(), imageSize.getHeight());

            // process the face beauty if is enable
            if (faceBeautyProcessor.isEnabled()) {
                // Face beauty receives refs so it can register its own buffers. A null return
                // keeps the rotated buffer and sets captureInfo.faceBeauty enabled.
                final MemoryBlock faceBeautyBuffer = faceBeautyProcessor.process(rotatedYuv, refs, imageRotatedSize, captureInfo);

                if (faceBeautyBuffer != null) {
                    ManagedRefUtil.removeRef(rotatedYuv, refs);
                    rotatedYuv = faceBeautyBuffer;
                } else {
                    captureInfo.faceBeauty.setEnabled(true);
                }
            }

            // encode the buffer to jpeg
            dispatcher.dispatchOnUi(new PortraitProcessingStartAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG));
            // Encodes with the rotated size and the JpegQuality setting. The JPEG block is
            // retained and never added to refs, so releaseAll in finally leaves it for the
            // PhotoData consumer.
            MemoryBlock buffer = BitmapUtils.encodeJpegBuffer(rotatedYuv,
                    imageRotatedSize.getWidth(),
                    imageRotatedSize.getHeight(),
                    settingsStore.getValueOf(Settings.JpegQuality.class).getQuality());

            buffer.retain();
            ManagedRefUtil.removeRef(rotatedYuv, refs);
            rotatedYuv = buffer;
            dispatcher.dispatchOnUi(new PortraitProcessingEndAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG, true));

            // Mirror the jpeg if needed
            MemoryBlock mirrored = mirrorIfNeeded(rotatedYuv, captureInfo);

            // force is true, so the callback is notified here only if the pipeline is deferred and
            // no portrait capture remains counted. Otherwise onSuccess was already sent at the
            // capacity check.
            finishCapture(CaptureType.BOKEH_SINGLECAM, true);

            // notify the photo
            dispatcher.dispatchOnUi(new PhotoAvailableAction(new PhotoData(mirrored, imageRotatedSize, result.result, OutputFormat.YUV, captureInfo)));

        } catch (Exception e) {
            Timber.d(e, "Error creating the bokeh snapshot");
            // Also forced, so an exception after the capacity check reaches the callback only when
            // the pipeline is deferred and this was the last counted capture.
            finishFailedCapture(CaptureType.BOKEH_SINGLECAM, true, e);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        } finally {
            // Runs after both success and failure, releasing every block still listed in refs.
            ManagedRefUtil.releaseAll(refs);
        }

    }


    @Override
    public void release() {
        // Drops any unmatched images and results still queued in the matcher.
        imageQueue.clear();
    }

    @Override
    public void stop() {
        // Lowers the same counter processInBackground raises, without notifying the callback.
        pipelineTracker.decrementCounter(CaptureType.BOKEH_SINGLECAM);
    }


    private void finishCapture(CaptureType type, boolean force) {
        releasePipelineAndNotify(type, true, force, null);
    }

    private void finishFailedCapture(CaptureType type, boolean force, Throwable t) {
        releasePipelineAndNotify(type, false, force, t);
    }


    /**
     * Always decrements first, then reports only when the count is zero and the controller says
     * bokeh is available. With force false, hitting zero is enough; with force true, the pipeline
     * must also be deferred, and the deferred flag is cleared. Example: a deferred capture that
     * succeeds takes the count from 1 to 0, clears deferred and calls onSuccess.
     */
    private void releasePipelineAndNotify(CaptureType type, boolean success, boolean force, Throwable t) {
        Timber.v("Decrement the pipeline");
        pipelineTracker.decrementCounter(type);

        if (pipelineTracker.getBokehCount() == 0 && (pipelineTracker.isDeferred() || !force)) {
            if (pipelineTracker.isBokehAvailable()) {
                if (pipelineTracker.isDeferred()) {
                    Timber.d("Free the pipeline after being locked for reaching the max concurrent");
                    pipelineTracker.setDeferred(false);
                }

                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onError(t);
                }
            } else {
                Timber.v("Capture complete not called, there are still captures on the queue");
            }
        } else if (pipelineTracker.getBokehCount() != 0) {
            Timber.v("Capture complete not called, there are still captures on the queue");
        }
    }

    private MemoryBlock mirrorIfNeeded(MemoryBlock buffer, CaptureInfo captureInfo) {
        // Mirroring applies only to a non-rear camera with the MirrorMode setting on. Otherwise
        // mirror from ImageMirroring receives false.
        boolean isMirrorActive = settingsStore.state().getValueOf(Settings.MirrorMode.class) && !captureInfo.isRearCamera;

        return mirror(buffer, captureInfo.jpegQuality, isMirrorActive);
    }
}
