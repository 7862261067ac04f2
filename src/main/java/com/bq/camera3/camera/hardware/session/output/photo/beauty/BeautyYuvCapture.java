/*
 * Takes one still photo for beauty mode. capture sends a single request, and once it completes the
 * YUV image is paired with its capture result through the image matcher. Then, on an IO scheduler,
 * the image is rotated, beautified, encoded to JPEG, mirrored if needed and dispatched in a
 * PhotoAvailableAction. A PipelineController counter tracks captures in flight: it is incremented
 * once images are matched and decremented on each completion, error or stop, and when
 * isBeautyAvailable is false the pipeline is marked deferred so the callback waits for
 * updateCaptureState. The callback field is replaced by each capture call and read by the
 * asynchronous steps.
 */
package com.bq.camera3.camera.hardware.session.output.photo.beauty;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import io.reactivex.Completable;
import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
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
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

public class BeautyYuvCapture implements ImageMirroring, PhotoCaptureSession {

    private final Dispatcher dispatcher;
    private final SchedulerProvider scheduler;
    private final PhotoRequestFactory requestBuilders;
    private final SessionStore sessionStore;
    private final SettingsStore settingsStore;
    private final FaceBeautyProcessor faceBeauty;
    private final CameraStore cameraStore;
    private final PipelineController pipelineLock;
    private final ImageMatcher captureBuffer;
    private final HandlerProvider handlers;
    /**
     * Set by each capture call and read later on background and IO threads; a newer capture
     * replaces it for any earlier capture still in flight.
     */
    private PhotoCaptureSession.CaptureCallback callback;


    /**
     * Package-private, so instances come from BeautyYuvCaptureFactory or other code in this
     * package.
     */
    BeautyYuvCapture(Dispatcher dispatcher,
                SchedulerProvider scheduler,
                PhotoRequestFactory requestBuilders,
                SessionStore sessionStore,
                SettingsStore settingsStore,
                FaceBeautyProcessor faceBeauty,
                CameraStore cameraStore,
                PipelineController pipelineLock,
                ImageMatcher captureBuffer,
                HandlerProvider handlers) {
        this.dispatcher = dispatcher;
        this.scheduler = scheduler;
        this.requestBuilders = requestBuilders;
        this.sessionStore = sessionStore;
        this.settingsStore = settingsStore;
        this.faceBeauty = faceBeauty;
        this.pipelineLock = pipelineLock;
        this.handlers = handlers;
        this.captureBuffer = captureBuffer;
        this.cameraStore = cameraStore;
    }

    @Override
    public void capture(PhotoCaptureSession.CaptureCallback captureCallback, CaptureInfo captureInfo) {
        this.callback = captureCallback;
        try {
            // Only the first request built by the request factory is sent.
            final CaptureRequest.Builder builder = requestBuilders.buildRequests().get(0);
            CameraCaptureSession captureSession = sessionStore.state().captureSession;
            // issue the capture; the image is matched with its result in the capture buffer
            captureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    Timber.d("Beauty YUV onCaptureCompleted");
                    // The result is stored so matchImages can pair it with the YUV image pushed
                    // into the same matcher.
                    captureBuffer.addResult(result);
                    // continue on the background handler
                    handlers.getBackgroundHandler().post(() -> processCapture(captureInfo));
                }

                // Runs on the background handler. A null from matchImages goes straight to
                // callback.onError without touching the counter; otherwise the counter is
                // incremented before any processing so the decrement in updateCaptureState is
                // balanced.
                private void processCapture(CaptureInfo captureInfo) {
                    // recover the buffer (Total + yuv) and dispatch capture completed
                    List<ImageAndResult> images = captureBuffer.matchImages(1, 1_000);
                    if (images != null) {
                        pipelineLock.incrementCounter(CaptureType.BEAUTY);
                        // Filter by format
                        List<ImageAndResult> yuv = filterByFormat(images, ImageFormat.YUV_420_888);
                        images.removeAll(yuv);
                        if (!yuv.isEmpty()) {
                            ImageAndResult yuvImage = yuv.get(0);
                            processImage(yuvImage, captureInfo);
                        } else {
                            // Images were matched but none is YUV: this takes the error path with
                            // lockRelease false, which can invoke the callback once the counter
                            // reaches zero.
                            notifyCaptureError(CaptureType.BEAUTY, false, new CaptureFailedException());
                        }
                    } else {
                        callback.onError(new CaptureFailedException());
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    RuntimeException exception = new RuntimeException(String.format(
                            "Beauty Capture failed: Reason %s in frame %d, was image captured? -> %s",
                            failure.getReason(),
                            failure.getFrameNumber(),
                            failure.wasImageCaptured())
                    );
                    Timber.d(exception, "Cannot take beauty picture, capture failed!");
                    // Reports through the callback passed to this capture call, not the shared
                    // field, and leaves the counter unchanged.
                    captureCallback.onError(exception);
                }
            }, handlers.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            Timber.d(e, "Cannot take beauty picture, capture error!");
            captureCallback.onError(e);
            captureBuffer.clear();
        }
    }

    @Override
    public void release() {
        captureBuffer.clear();
    }

    @Override
    public void stop() {
        // Decrements the beauty counter every time it is called, then aborts outstanding captures
        // on the current session if there is one; an access error is only logged.
        pipelineLock.decrementCounter(CaptureType.BEAUTY);
        try {
            if (sessionStore.state().captureSession != null) {
                sessionStore.state().captureSession.abortCaptures();
            }
        } catch (CameraAccessException e) {
            Timber.d(e, "Failed to stop Beauty YUV capture");
        }
    }

    /**
     * Returns a new list of the entries whose image format equals format; an IllegalStateException
     * from reading a format, as a closed Image throws, makes the whole result empty.
     */
    private List<ImageAndResult> filterByFormat(List<ImageAndResult> images, int format) {
        try {
            return images.stream().filter(imageAndResult -> matchesFormat(format, imageAndResult))
                    .collect(Collectors.toList());
        } catch (IllegalStateException e) {
            Timber.d(e, "Error retrieving the images for the format %s", format);
            return new ArrayList<>();
        }
    }

    private static boolean matchesFormat(int format, ImageAndResult imageAndResult) {
        return format == imageAndResult.image.getFormat();
    }

    /**
     * Encoding runs on the IO scheduler and nothing is done with its completion; the subscription
     * is not kept.
     */
    private void processImage(final ImageAndResult imageAndResult, CaptureInfo captureInfo) {
        Completable.fromAction(() -> encodeBeautyYuv(imageAndResult, captureInfo))
                .subscribeOn(scheduler.getIoScheduler())
                .subscribe();
    }

    /**
     * Each memory block produced is added to previousRefs and each one no longer needed is
     * removed, so releaseAll in finally frees whatever remains on any exit path.
     */
    private void encodeBeautyYuv(ImageAndResult imageAndResult, CaptureInfo captureInfo) {

        Vector<MemoryBlock> previousRefs = new Vector<>();

        Size size;
        MemoryBlock yuvBuffer;

        String cameraId;
        int orientation;
        int quality;

        MemoryBlock scaledYuvBuffer;
        Size scaledYuvSize;
        MemoryBlock beautifiedBuffer;
        MemoryBlock jpegBuffer;

        // First stage: copy the YUV into a memory block; on failure an error is reported with
        // lockRelease false and a thumbnail error is dispatched with id -1.
        try {
            size = new Size(imageAndResult.image.getWidth(), imageAndResult.image.getHeight());
            yuvBuffer = BitmapUtils.imageToBufferAndClose(imageAndResult.image);
            ManagedRefUtil.addRef(yuvBuffer, previousRefs);
        } catch (Exception e) {
            Timber.d(e, "Error obtaining the captured yuv");
            notifyCaptureError(CaptureType.BEAUTY, false, e);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(-1L));
            ManagedRefUtil.releaseAll(previousRefs);
            return;
        }

        // If beauty is available the caller's onSuccess fires before encoding begins; otherwise
        // the pipeline is marked deferred and the callback waits for updateCaptureState.
        if (pipelineLock.isBeautyAvailable()) {
            Timber.d("Processing Beauty, active: %d", pipelineLock.getBeautyCount());
            callback.onSuccess();
        } else {
            pipelineLock.setDeferred(true);
            Timber.d("Processing Beauty, LOCK pipeline, active: %d", pipelineLock.getBeautyCount());
        }

        try {
            // Rear captures use camera id "0" and others "1"; that camera's sensor orientation,
            // the capture rotation and the facing feed the JPEG rotation.
            cameraId = captureInfo.isRearCamera ? "0" : "1";
            CameraCapabilities capabilities = cameraStore.state().capabilities.get(cameraId);
            orientation = capabilities.getSensorOrientation();

            orientation = RotationUtil.computeJpegRotation(!captureInfo.isRearCamera, captureInfo.rotation,
                    orientation);

            quality = settingsStore.getValueOf(Settings.JpegQuality.class).getQuality();

            // rotate to the output orientation
            scaledYuvBuffer = BitmapUtils.rotateBuffer(yuvBuffer, size.getWidth(), size.getHeight(),
                    orientation);
            ManagedRefUtil.addRef(scaledYuvBuffer, previousRefs);
            ManagedRefUtil.removeRef(yuvBuffer, previousRefs);
            // The output size follows the rotation via getSwappedSize and is used for beautifying,
            // encoding and the PhotoData.
            scaledYuvSize = BitmapUtils.getSwappedSize(orientation, size.getWidth(), size.getHeight());
            // beautify
            if (faceBeauty.isEnabled()) {
                beautifiedBuffer = faceBeauty.process(scaledYuvBuffer, previousRefs, scaledYuvSize, captureInfo);
                // A null result from process keeps the rotated buffer and marks
                // captureInfo.faceBeauty as disabled.
                if (beautifiedBuffer != null) {
                    ManagedRefUtil.removeRef(scaledYuvBuffer, previousRefs);
                } else {
                    beautifiedBuffer = scaledYuvBuffer;
                    captureInfo.faceBeauty.setEnabled(false);
                }
            } else {
                beautifiedBuffer = scaledYuvBuffer;
            }
            // encode to jpeg
            jpegBuffer = BitmapUtils.encodeJpegBuffer(beautifiedBuffer, scaledYuvSize.getWidth(), scaledYuvSize.getHeight(),
                    quality);
            // Rewinds the buffer so the mirroring step and later readers start at position 0.
            jpegBuffer.getBuffer().rewind();
            ManagedRefUtil.removeRef(beautifiedBuffer, previousRefs);

            // jpegBuffer is never added to previousRefs, so the finally release does not free it
            // and it travels on in PhotoData.
            jpegBuffer = applyMirror(jpegBuffer, captureInfo);
            // lockRelease is true here, so the callback fires only if the pipeline had been
            // deferred and the count reaches zero.
            notifyCaptureDone(CaptureType.BEAUTY, true);
            dispatcher.dispatchOnUi(new PhotoAvailableAction(new PhotoData(jpegBuffer, scaledYuvSize, imageAndResult.result,
                    OutputFormat.YUV, captureInfo)));
        } catch (Exception e) {
            Timber.d(e, "Error encoding the beauty YUV to jpeg");
            // Also passes lockRelease true, so an encode failure reaches the callback only when
            // the pipeline was deferred.
            notifyCaptureError(CaptureType.BEAUTY, true, e);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(-1L));
        } finally {
            ManagedRefUtil.releaseAll(previousRefs);
        }
    }

    /**
     * Mirroring is requested only for non-rear captures with MirrorMode on; that decision and the
     * capture's JPEG quality go to mirror.
     */
    private MemoryBlock applyMirror(MemoryBlock bitmap, CaptureInfo captureInfo) {
        boolean saveMirrored = settingsStore.state().getValueOf(Settings.MirrorMode.class) &&
                !captureInfo.isRearCamera;
        return mirror(bitmap, captureInfo.jpegQuality, saveMirrored);
    }

    private void notifyCaptureDone(CaptureType type, boolean lockRelease) {
        updateCaptureState(type, true, lockRelease, null);
    }

    private void notifyCaptureError(CaptureType type, boolean lockRelease, Throwable e) {
        updateCaptureState(type, false, lockRelease, e);
    }

    /**
     * Decrements the counter, then notifies the callback only when no captures remain and either
     * the pipeline was deferred or lockRelease is false, and only if isBeautyAvailable reports
     * true; the deferred flag is cleared first. Example: a deferred capture taking the count from
     * 1 to 0 clears the flag and calls onSuccess, while a non-deferred success with lockRelease
     * true calls nothing, since onSuccess already fired in encodeBeautyYuv.
     */
    private void updateCaptureState(CaptureType type, boolean success, boolean lockRelease, Throwable e) {
        pipelineLock.decrementCounter(type);
        if (pipelineLock.getBeautyCount() == 0 && (pipelineLock.isDeferred() || !lockRelease)) {
            if (pipelineLock.isBeautyAvailable()) {
                if (pipelineLock.isDeferred()) {
                    Timber.d("Free the pipeline after being locked for reaching the max concurrent");
                    pipelineLock.setDeferred(false);
                }
                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onError(e);
                }
            } else {
                Timber.v("Capture complete not called, there are still captures on the queue");
            }
        } else if (pipelineLock.getBeautyCount() != 0) {
            Timber.v("Capture complete not called, there are still captures on the queue");
        }
    }
}
