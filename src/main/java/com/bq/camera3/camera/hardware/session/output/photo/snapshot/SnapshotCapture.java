/*
 * Takes a single JPEG still during a camera2 session. capture() builds the request through
 * SnapshotRequestBuilder, submits it on the session held by SessionStore, and on completion feeds
 * the TotalCaptureResult into the ImageMatcher. Matching then runs on the photo controller
 * handler. A matched image is encoded to a JPEG memory block on the single scheduler, a
 * PhotoAvailableAction is dispatched, and the stored callback is told of success. Failures while
 * submitting, in the camera, or while matching end in onError.
 */
package com.bq.camera3.camera.hardware.session.output.photo.snapshot;

import io.reactivex.Completable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.CaptureFailedException;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.ralrator.memory.MemoryBlock;

import java.util.List;

import timber.log.Timber;

public class SnapshotCapture implements PhotoCaptureSession {

    private Dispatcher dispatcher;
    private final SessionStore sessionStore;
    private final SchedulerProvider scheduler;
    private final ImageMatcher imageBuffer;
    private final HandlerProvider executor;
    private final SnapshotRequestBuilder requestBuilder;
    /**
     * Overwritten on every capture() call. onImageReady and processImage read this field, so if a
     * second capture starts before the first finishes, the first capture's result goes to the
     * newer callback.
     */
    private PhotoCaptureSession.CaptureCallback callback;


    public SnapshotCapture(Dispatcher dispatcher,
        SnapshotRequestBuilder snapshotRequestBuilder,
        SessionStore sessionStore,
        SchedulerProvider scheduler,
        ImageMatcher imageBuffer,
        HandlerProvider executor) {

        this.dispatcher = dispatcher;
        this.requestBuilder = snapshotRequestBuilder;
        this.sessionStore = sessionStore;
        this.scheduler = scheduler;
        this.imageBuffer = imageBuffer;
        this.executor = executor;
    }


    @Override
    public void capture(CaptureCallback callback, CaptureInfo captureInfo) {

        // Stored before any asynchronous work, so the later steps that read the field see this
        // call's callback.
        this.callback = callback;

        try {

            List<CaptureRequest.Builder> requests = requestBuilder.buildRequests();
            // buildRequests returns a one-element list, so index 0 is its only request.
            CaptureRequest.Builder request = requests.get(0);
            Timber.d(request.toString());

            // Both callback methods run on the capture callback handler.
            sessionStore.state().captureSession.capture(request.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                    TotalCaptureResult result) {

                    // The result is registered with the matcher before matching is posted, so the
                    // match step can pair it with its image.
                    imageBuffer.addResult(result);

                    executor.getPhotoControllerHandler().post(() -> onImageReady(captureInfo));
                }

                private void onImageReady(CaptureInfo captureInfo) {
                    // A null list means no image was matched, and the capture is reported as
                    // failed.
                    List<ImageAndResult> imageAndMetaList = imageBuffer.matchImages(1, 1000);
                    if (imageAndMetaList != null) {
                        scheduleProcessing(imageAndMetaList.get(0), captureInfo);
                    } else {
                        SnapshotCapture.this.callback.onError(new CaptureFailedException());
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
                    CaptureFailure failure) {
                    RuntimeException exception = new RuntimeException(String.format(
                        "Capture failed: Reason %s in frame %d, was image captured? -> %s",
                        failure.getReason(), failure.getFrameNumber(), failure.wasImageCaptured()));
                    Timber.d(exception, "Cannot take picture, capture failed!");
                    // Here `callback` is this capture() call's parameter, not the field that the
                    // success path reads.
                    callback.onError(exception);
                }
            }, executor.getCaptureCallbackHandler());

        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException
            | SecurityException | NullPointerException e) {
            // Covers failures that happen synchronously while building or submitting, such as a
            // null store state or a closed session. Later failures arrive through the capture
            // callbacks.
            Timber.d(e, "Cannot take picture, capture error!");
            callback.onError(e);
        }
    }


    @Override
    public void release() {
        imageBuffer.clear();
    }


    @Override
    public void stop() {
        try {
            CameraCaptureSession captureSession = sessionStore.state().captureSession;
            // Any exception, including one from a null session, is logged and swallowed, so stop()
            // never throws.
            captureSession.abortCaptures();
        } catch (Exception e) {
            Timber.d(e, "Failed to stop jpeg capture");
        }
    }


    private void scheduleProcessing(final ImageAndResult imageAndResult, CaptureInfo captureInfo) {
        // subscribe() is given no observer, so nothing here waits for the processing to finish or
        // sees its outcome.
        Completable.fromAction(() -> processImage(imageAndResult, captureInfo))
            .subscribeOn(scheduler.getSingleScheduler())
            .subscribe();
    }


    private void processImage(ImageAndResult imageAndResult, CaptureInfo captureInfo) {

        Size size = new Size(imageAndResult.image.getWidth(), imageAndResult.image.getHeight());

        //Create JPEG memory buffer directly from image
        MemoryBlock block = BitmapUtils.imageToJpegBuffer(imageAndResult.image);
        block.retain();

        PhotoData photoData = new PhotoData(block, size, imageAndResult.result, OutputFormat.JPEG,
            captureInfo);

        // The photo data is dispatched first, and only after that is success reported to the
        // callback.
        dispatcher.dispatchOnUiSync(new PhotoAvailableAction(photoData));

        callback.onSuccess();
    }
}
