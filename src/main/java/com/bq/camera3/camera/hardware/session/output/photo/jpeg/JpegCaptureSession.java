/*
 * Takes a single JPEG photo, optionally paired with a raw DNG frame, and turns the camera output
 * into PhotoData dispatched to the UI. capture builds and submits the request. On completion it
 * hands the capture result to the shared image matcher, then, on the photo controller thread,
 * matches it with one or two images and splits them by format. Each image is encoded on the single
 * scheduler, while the pipeline controller counts outstanding formats: counts go up when images
 * are matched and down as each format finishes. The stored callback hears the outcome only once
 * the controller reports the capture complete. release clears the matcher; stop aborts captures in
 * flight.
 */
package com.bq.camera3.camera.hardware.session.output.photo.jpeg;

import io.reactivex.Completable;
import timber.log.Timber;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.Image;
import android.util.Size;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.CaptureFailedException;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;
import com.bq.camera3.camera.hardware.session.output.photo.ImageMirroring;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.ralrator.memory.MemoryBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class JpegCaptureSession
        implements ImageMirroring, PhotoCaptureSession {

    private final Dispatcher dispatcher;
    private final CaptureRequestFactory requestBuilder;
    private final SessionStore sessionStore;
    private final SchedulerProvider scheduler;
    private final PhotoStore photoStore;
    private final CameraStore cameraStore;
    private final PipelineController captureCounter;
    /**
     * Replaced on every capture call; the match and encode paths read this field rather than the
     * parameter, so they report to the most recent caller.
     */
    private PhotoCaptureSession.CaptureCallback callback;
    private ImageMatcher imageQueue;
    private HandlerProvider handlers;


    JpegCaptureSession(Dispatcher dispatcher,
                       CaptureRequestFactory requestBuilder,
                       SessionStore sessionStore,
                       SchedulerProvider scheduler,
                       PhotoStore photoStore,
                       CameraStore cameraStore,
                       PipelineController captureCounter,
                       ImageMatcher imageQueue,
                       HandlerProvider handlers) {
        this.dispatcher = dispatcher;
        this.requestBuilder = requestBuilder;
        this.sessionStore = sessionStore;
        this.scheduler = scheduler;
        this.photoStore = photoStore;
        this.captureCounter = captureCounter;
        this.handlers = handlers;
        this.imageQueue = imageQueue;
        this.cameraStore = cameraStore;
    }

    @Override
    public void capture(final PhotoCaptureSession.CaptureCallback callback, final CaptureInfo info) {
        this.callback = callback;
        try {
            List<CaptureRequest.Builder> requests = requestBuilder.buildRequests();
            // Only the first builder is used; CaptureRequestFactory returns exactly one.
            CaptureRequest request = requests.get(0).build();

            // The camera callbacks below run on the capture callback handler, while matching and
            // encoding are moved off it.
            sessionStore.state().captureSession.capture(
                    request,
                    new CameraCaptureSession.CaptureCallback() {

                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session,
                                                       CaptureRequest request,
                                                       TotalCaptureResult result) {
                            Timber.d("JPEG onCaptureCompleted");
                            // The result has to reach the matcher before matching is posted, so
                            // the match step can pair it with the images delivered by the readers.
                            imageQueue.addResult(result);

                            // Matching runs on the photo controller handler, not on the capture
                            // callback handler that delivered this result.
                            handlers.getPhotoControllerHandler().post(() -> processCapture(info));
                        }

                        private void processCapture(CaptureInfo info) {
                            boolean dngEnabled = photoStore.isDngEnabled();
                            // One image is expected for JPEG alone and two when DNG is enabled,
                            // matching the one or two surfaces CaptureRequestFactory targets.
                            int imagesNumber = 1;
                            if (dngEnabled) {
                                imagesNumber = 2;
                            }
                            List<ImageAndResult> image = imageQueue.matchImages(imagesNumber, 1000);

                            // A null or empty match skips all counting and encoding and goes
                            // straight to the callback's onError.
                            if (image != null && !image.isEmpty()) {
                                // The counts are raised before any encode starts, so the single
                                // decrement per format in finishEncode balances them even when a
                                // format is missing and reported as failed.
                                captureCounter.incrementCounter(CaptureType.JPEG);

                                if (photoStore.isDngEnabled()) {
                                    captureCounter.incrementCounter(CaptureType.DNG);
                                }

                                List<ImageAndResult> jpeg = filterByFormat(image, ImageFormat.JPEG);
                                // Removing the JPEG entries leaves only the other images for the
                                // raw filter below; removeAll needs the matched list to be
                                // mutable.
                                image.removeAll(jpeg);

                                if (!jpeg.isEmpty()) {
                                    ImageAndResult jpegImage = jpeg.get(0);
                                    encodeJpeg(jpegImage, info);
                                } else {
                                    // A missing JPEG still goes through finishEncode, so its count
                                    // is lowered and, if that completes the capture, the callback
                                    // receives the failure.
                                    onEncodeFailure(
                                            OutputFormat.JPEG, new CaptureFailedException());
                                }

                                if (dngEnabled) {
                                    List<ImageAndResult> rawBuffer =
                                            filterByFormat(image, ImageFormat.RAW_SENSOR);
                                    if (!rawBuffer.isEmpty()) {
                                        ImageAndResult rawImage = rawBuffer.get(0);
                                        encodeDng(rawImage, info);
                                    } else {
                                        onEncodeFailure(
                                                OutputFormat.DNG, new CaptureFailedException());
                                    }
                                }
                            } else {
                                JpegCaptureSession.this.callback.onError(new CaptureFailedException());
                            }
                        }

                        @Override
                        public void onCaptureFailed(CameraCaptureSession session,
                                                    CaptureRequest request,
                                                    CaptureFailure failure) {
                            // The reason, frame number and whether an image was captured are
                            // packed into the message, so both the log and the reported error
                            // carry them.
                            RuntimeException error = new RuntimeException(
                                    String.format("Capture failed: Reason %s in frame %d, was image captured? -> %s",
                                            failure.getReason(),
                                            failure.getFrameNumber(),
                                            failure.wasImageCaptured()));
                            Timber.d(error, "Cannot take picture, capture failed!");
                            // Here callback is the capture method's parameter, captured by the
                            // anonymous class; this path changes no counts.
                            callback.onError(error);
                        }
                    },
                    handlers.getCaptureCallbackHandler());
        }
        catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            // Any failure while building or submitting the request is reported straight to the
            // caller, and the matcher is cleared, just as release does.
            Timber.d(e, "Cannot take picture, capture error!");
            callback.onError(e);
            imageQueue.clear();
        }
    }

    @Override
    public void release() {
        // Clears the shared matcher only; the camera session is left alone.
        imageQueue.clear();
    }

    @Override
    public void stop() {
        // Both counts are lowered whichever formats the current capture used; an access error
        // while aborting is only logged.
        captureCounter.decrementCounter(CaptureType.JPEG);
        captureCounter.decrementCounter(CaptureType.DNG);
        try {
            // The session may be absent, in which case there is nothing to abort.
            if (sessionStore.state().captureSession != null) {
                sessionStore.state().captureSession.abortCaptures();
            }
        } catch (CameraAccessException e) {
            Timber.d(e, "Failed to stop jpeg capture");
        }
    }

    /**
     * Returns a new list of the entries whose image format equals the given ImageFormat constant,
     * leaving the input list untouched.
     */
    private List<ImageAndResult> filterByFormat(List<ImageAndResult> buffers,
                                                int format) {
        try {
            return buffers.stream()
                    .filter(image -> matchesFormat(format, image))
                    .collect(Collectors.toList());
        } catch (IllegalStateException e) {
            // Image.getFormat throws IllegalStateException once an image is closed; that case
            // yields an empty list, which the caller treats as a missing format and reports as an
            // encode failure.
            Timber.d(e, "Error retrieving the images for the format %s", format);
            return new ArrayList<>();
        }

    }

    private static boolean matchesFormat(int format, ImageAndResult image) {
        return format == image.image.getFormat();
    }

    private void encodeJpeg(ImageAndResult image, CaptureInfo info) {
        encodeAsync(image, info, OutputFormat.JPEG);
    }

    private void encodeDng(ImageAndResult image, CaptureInfo info) {
        encodeAsync(image, info, OutputFormat.DNG);
    }

    /**
     * Runs the encode on the single scheduler. The success handler does nothing because
     * encodeAndDispatch reports success itself, while any thrown error, including an unknown
     * format, becomes an encode failure for this format.
     */
    private void encodeAsync(ImageAndResult image, CaptureInfo info, OutputFormat format) {
        Completable.fromAction(() -> encodeAndDispatch(image, format, info))
                .subscribeOn(scheduler.getSingleScheduler())
                .subscribe(
                        () -> noop(),
                        error -> onEncodeError(format, error)
                );
    }

    /**
     * Converts the image to a memory block according to its actual format, applies mirroring and
     * rotation, and dispatches the resulting PhotoData on the UI thread; width and height are read
     * from the Image itself.
     */
    private void encodeAndDispatch(ImageAndResult imageAndResult,
                                   OutputFormat format,
                                   CaptureInfo info) {
        Image image = imageAndResult.image;
        Size size = new Size(image.getWidth(), image.getHeight());
        int imageFormat = image.getFormat();
        MemoryBlock block;
        if (imageFormat == ImageFormat.JPEG) {
            block = BitmapUtils.imageToJpegBuffer(image);
        } else if (imageFormat == ImageFormat.RAW_SENSOR) {
            block = BitmapUtils.imageToDngBuffer(image);
        } else {
            throw new UnsupportedOperationException("Unknown image format");
        }
        block.retain();
        block = encode(block, info, format);
        PhotoData photo = new PhotoData(block, size, imageAndResult.result, format, info);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photo));
        // Completion is reported only once the photo is dispatched, so a step that throws is
        // counted once, as an error.
        onEncodeSuccess(format);
    }

    private void onEncodeError(OutputFormat format, Throwable error) {
        Timber.e("Error encoding image with format " + format);
        onEncodeFailure(format, error);
    }

    private MemoryBlock encode(MemoryBlock input, CaptureInfo info, OutputFormat format) {
        // Only front-camera JPEGs with mirroring requested are mirrored; a front-camera raw frame
        // with info.mirror set still gets mirror false.
        boolean mirror = info.mirror && !info.isRearCamera && format == OutputFormat.JPEG;
        int displayOrientation = cameraStore.getCurrentCapabilities()
                .getDisplayOrientation();
        // Rotation uses the front-camera flag and rotation captured in info, plus the display
        // orientation current at encode time.
        int rotation =
                RotationUtil.getJpegRotation(!info.isRearCamera, info.rotation,
                        displayOrientation);
        // inherited from ImageMirroring
        return mirror(
                input, info.jpegQuality, mirror, rotation);
    }

    private static void noop() { }

    private void onEncodeSuccess(OutputFormat format) {
        finishEncode(format, true, null);
    }

    private void onEncodeFailure(OutputFormat format, Throwable error) {
        finishEncode(format, false, error);
    }

    /**
     * Lowers the count for the finished format (DNG, otherwise JPEG) and calls the stored callback
     * only when the controller reports the capture complete for the current DNG setting. The
     * outcome passed on is that of the format whose finish made isComplete true; an earlier
     * failure of the other format is not carried over.
     */
    private void finishEncode(OutputFormat format, boolean success, Throwable e) {
        // The DNG setting is read again at finish time rather than taken from when the capture
        // started.
        boolean dngEnabled = photoStore.isDngEnabled();
        if (format == OutputFormat.DNG) {
            captureCounter.decrementCounter(CaptureType.DNG);
        }
        else {
            captureCounter.decrementCounter(CaptureType.JPEG);
        }

        if (captureCounter.isComplete(dngEnabled)) {
            if (success) {
                callback.onSuccess();
            }
            else {
                callback.onError(e);
            }
        }
        else {
            Timber.v("Capture complete not called, there are still captures on the queue");
        }
    }


}
