/*
 * Takes a WDR photo from zero-shutter-lag frames. capture pulls matched frames and sends the YUV
 * one back through the camera for reprocessing. The native WDR filter then runs on the reprocessed
 * frame on the IO scheduler, and the result is cropped, rotated, encoded to JPEG and dispatched.
 * With DNG on, a RAW frame is also turned into a DNG. PipelineController counts pending work per
 * CaptureType: each branch increments before starting and decrements when done or failed, and
 * success is reported only once isComplete allows it. The callback given to capture is kept in a
 * field for every later asynchronous step.
 */
package com.bq.camera3.camera.hardware.session.output.photo.wdr;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.Surface;

import io.reactivex.Completable;
import io.reactivex.Single;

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
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.ralrator.memory.PoolHolder;
import com.bq.ralrator.memory.MemoryBlock;

import timber.log.Timber;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class WdrProcessor implements ImageMirroring, PhotoCaptureSession {

    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final WdrCaptureRequestBuilder captureRequestBuilder;
    private final SessionStore sessionStore;
    private final SettingsStore settingsStore;
    private final PipelineController captureProgress;
    private final PhotoStore photoStore;
    private final HandlerProvider threadHandlers;
    private final SchedulerProvider schedulers;
    /**
     * Pairs camera images with their capture results; capture waits on it for the first frames,
     * and the reprocess callback feeds it results so the reprocessed frame can be matched too.
     */
    private ImageMatcher zslImageMatcher;
    /**
     * Replaced on each capture call and read by every later asynchronous step, so those steps
     * report to whichever callback is stored when they finish.
     */
    private CaptureCallback processCallback;

    WdrProcessor(Dispatcher dispatcher, CameraStore cameraStore, WdrCaptureRequestBuilder captureRequestBuilder,
                 SessionStore sessionStore, SettingsStore settingsStore, PipelineController captureProgress,
                 PhotoStore photoStore, ImageMatcher zslImageMatcher, HandlerProvider threadHandlers,
                 SchedulerProvider schedulers) {
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.captureRequestBuilder = captureRequestBuilder;
        this.sessionStore = sessionStore;
        this.settingsStore = settingsStore;
        this.captureProgress = captureProgress;
        this.photoStore = photoStore;
        this.zslImageMatcher = zslImageMatcher;
        this.threadHandlers = threadHandlers;
        this.schedulers = schedulers;
    }

    @Override
    public void release() {

    }

    @Override
    public void capture(CaptureCallback captureCallback, CaptureInfo captureInfo) {
        this.processCallback = captureCallback;

        // An empty matcher fails the capture at once instead of waiting out the timeout.
        if (zslImageMatcher.isEmpty()) {
            captureCallback.onError(new IllegalStateException("No image coming from zslImageMatcher, cancel capture"));
            return;
        }

        // With DNG on, one YUV and one RAW frame are expected; otherwise only the YUV frame.
        int imagesNeeded = photoStore.isDngEnabled() ? 2 : 1;

        //Wait for the expected images, if it timeouts it return null and handles the error
        List<ImageAndResult> receivedImages = zslImageMatcher.matchImages(imagesNeeded, 1000);
        // A null here means the 1000 ms wait ran out; no counter has been raised yet, so only the
        // error is reported.
        if (receivedImages != null) {

            List<ImageAndResult> yuvImages = filterByFormat(receivedImages, ImageFormat.YUV_420_888);
            // Removing the YUV frames leaves the rest for the RAW search; only the first YUV frame
            // is processed.
            receivedImages.removeAll(yuvImages);

            if (!yuvImages.isEmpty()) {
                // Raised before any asynchronous work starts, so the pending WDR work is already
                // counted when completeProcessing runs for either branch.
                captureProgress.incrementCounter(CaptureType.WDR);

                processWdr(yuvImages.get(0), captureInfo);
            }

            if (photoStore.isDngEnabled() && !receivedImages.isEmpty()) {
                List<ImageAndResult> rawImages = filterByFormat(receivedImages, ImageFormat.RAW_SENSOR);
                if (!rawImages.isEmpty()) {
                    captureProgress.incrementCounter(CaptureType.DNG);

                    processDng(rawImages.get(0), captureInfo);
                }
            }
        } else {
            processCallback.onError(new CaptureFailedException());
        }
    }

    /**
     * Image.getFormat throws IllegalStateException once an image is closed; that is caught and
     * turned into an empty list, so the format is logged and treated as absent.
     */
    private List<ImageAndResult> filterByFormat(List<ImageAndResult> images, int format) {
        try {
            return images.stream().filter(image -> matchesFormat(format, image)).collect(Collectors.toList());
        } catch (IllegalStateException e) {
            Timber.d(e, "Error retrieving the images for the format %s", format);
            return new ArrayList<>();
        }
    }

    private static boolean matchesFormat(int format, ImageAndResult image) {
        return format == image.image.getFormat();
    }

    @Override
    public void stop() {
        // Decrements both counters whichever branches actually ran.
        captureProgress.decrementCounter(CaptureType.WDR);
        captureProgress.decrementCounter(CaptureType.DNG);
    }

    /**
     * Sends the YUV frame back through the camera as a reprocess input, using the request built
     * from its capture result. It waits for the processed frame on the photo controller handler
     * before the WDR filter runs.
     */
    private void processWdr(final ImageAndResult imageAndResult, final CaptureInfo info) {
        final long startTime = System.currentTimeMillis();
        List<TotalCaptureResult> results = new ArrayList<>();
        results.add(imageAndResult.result);
        List<Surface> outputSurface = Collections.singletonList(photoStore.state().yuvImageReader.getSurface());
        try {
            List<CaptureRequest> captureRequests = captureRequestBuilder.createReprocessRequests(results, outputSurface);

            CameraCaptureSession.CaptureCallback reprocessCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    // Giving the new result to the matcher lets it pair that result with the
                    // reprocessed image.
                    zslImageMatcher.addResult(result);
                    // Posting moves the blocking matchImages wait, up to 1000 ms, off the capture
                    // callback handler.
                    threadHandlers.getPhotoControllerHandler().post(() -> onReprocessed(startTime, info));
                }

                private void onReprocessed(long startTime, CaptureInfo info) {
                    List<ImageAndResult> images = zslImageMatcher.matchImages(1, 1000);
                    if (images == null) {
                        Timber.v("[WDR performance] on CaptureFailed");
                        processCallback.onError(new CaptureFailedException());
                    } else {
                        Timber.v("[WDR performance] image reprocessed");
                        Timber.v("[WDR performance] WDR capture reprocessed in: %d ms", (System.currentTimeMillis() - startTime));
                        finishWdr(images.get(0), info);
                    }
                }
            };


            // The input image is queued on the writer before the request is submitted, because a
            // reprocess request consumes an image queued for it.
            photoStore.state().zslImageWriter.queueInputImage(imageAndResult.image);
            // Only the first request is sent; with the single result passed in, the builder
            // returns exactly one.
            sessionStore.state().captureSession.capture(captureRequests.get(0), reprocessCallback, threadHandlers.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException ex) {
            Timber.v(ex, "Error reprocessing pictures");
            processCallback.onError(new IllegalStateException("WDR failed"));
        }
    }

    private void finishWdr(final ImageAndResult imageAndResult, final CaptureInfo info) {
        runWdrProcessing(imageAndResult, info);
    }

    /**
     * Turns the reprocessed image into a MemoryBlock and allocates an output block of the matching
     * YUV size. It then runs the filter and encoding on the IO scheduler instead of the calling
     * thread.
     */
    private void runWdrProcessing(final ImageAndResult imageAndResult, final CaptureInfo info) {
        final Size imageSize = new Size(imageAndResult.image.getWidth(), imageAndResult.image.getHeight());
        final Size targetSize = photoStore.state().photoSize;

        final List<MemoryBlock> blocksToRelease = new ArrayList<>();
        final MemoryBlock inputBuffer = BitmapUtils.imageToBuffer(imageAndResult.image);
        // Each block is retained and listed so releaseBuffers can let go of all of them together,
        // whatever path the processing takes.
        inputBuffer.retain();
        blocksToRelease.add(inputBuffer);
        // YUV 4:2:0 output: one full luma plane plus half of it for chroma
        final MemoryBlock outputBuffer = PoolHolder.getSharedPool().allocate(imageSize.getWidth() * imageSize.getHeight() + (imageSize.getWidth() * imageSize.getHeight() >> 1));
        outputBuffer.retain();
        blocksToRelease.add(outputBuffer);
        // The levels come from the tuning configuration as it stands when processing starts.
        final WdrConfiguration wdrConfiguration = photoStore.state().tuningConfiguration.wdrConfiguration;

        // The native call and the encoding run on the IO scheduler. The WDR capture is then
        // completed, or failed when either throws, and the buffers are released.
        Single.fromCallable(() -> applyWdrJni(inputBuffer, outputBuffer, wdrConfiguration, imageSize))
                .doFinally(() -> {
                    releaseBuffers(blocksToRelease);
                })
                .subscribeOn(schedulers.getIoScheduler())
                .doOnSuccess(outputBufferReady -> {
                    encodeAndDeliver(imageAndResult, imageSize, targetSize, info, blocksToRelease, outputBufferReady);
                })
                .subscribe(outputBufferReady -> completeProcessing(CaptureType.WDR),
                        error -> failProcessing(CaptureType.WDR, error));

    }

    /**
     * Runs the native filter from inputBuffer into outputBuffer and returns the buffer that should
     * be encoded.
     */
    private static ByteBuffer applyWdrJni(MemoryBlock inputBuffer, MemoryBlock outputBuffer, WdrConfiguration demoConfig,
                                          Size size) {
        Timber.v("Start Wdr processing with JNI library");

        int ret = WdrJniInterface.applyWdr(inputBuffer.getBuffer(), outputBuffer.getBuffer(), demoConfig.sigmaLevel, demoConfig.shadowContrastLevel, demoConfig.highlightContrastLevel, demoConfig.gainLevel, size.getWidth(), size.getHeight());
        // On a nonzero result the unfiltered input buffer is returned, so the photo is still
        // encoded and delivered, only without WDR.
        if (ret != 0) {
            return inputBuffer.getBuffer();
        }
        return outputBuffer.getBuffer();
    }

    /**
     * Runs once the buffers are no longer in use: after the photo is handed on or the processing
     * failed.
     */
    private void releaseBuffers(List<MemoryBlock> blocksToRelease) {
        ManagedRefUtil.releaseAll(blocksToRelease);
    }

    private void encodeAndDeliver(ImageAndResult imageAndResult, Size imageSize, Size targetSize, CaptureInfo info,
                                  final List<MemoryBlock> blocksToRelease, ByteBuffer outBufferReady) {

        writeOutput(imageAndResult, outBufferReady, imageSize, targetSize, info, OutputFormat.YUV, blocksToRelease);
    }

    /**
     * The processed frame (the block whose buffer it is) is cut to the photo size, turned upright,
     * encoded and handed on; the blocks made on the way are released with the others.
     */
    private void writeOutput(ImageAndResult imageAndResult, ByteBuffer jpegOutputBuffer, Size imageSize, Size targetSize,
                             CaptureInfo info, final OutputFormat outputFormat, final List<MemoryBlock> blocksToRelease) {
        // The Image is closed before the buffer work; the steps below use only the MemoryBlocks
        // and imageAndResult.result.
        imageAndResult.image.close();
        // The block is found by reference identity with the buffer applyWdrJni returned, so it is
        // the input block on the fallback path and the output block otherwise.
        MemoryBlock yuv = blocksToRelease.stream().filter(block -> block.getBuffer() == jpegOutputBuffer).findFirst().get();
        // Capabilities are looked up under one of two keys chosen by isRearCamera, and the front
        // flag passed in is its inverse.
        int rotation = RotationUtil.getRotationCompensation(!info.isRearCamera, info.rotation,
                cameraStore.state().capabilities.get(info.isRearCamera ? "0" : "1").getSensorOrientation());
        MemoryBlock cropped = BitmapUtils.cropBuffer(yuv, imageSize.getWidth(), imageSize.getHeight(),
                targetSize.getWidth(), targetSize.getHeight());
        // A null result keeps the previous block, and only new blocks join the release list; the
        // same holds for the rotation below.
        if (cropped != null) {
            ManagedRefUtil.addRef(cropped, blocksToRelease);
            yuv = cropped;
        }
        MemoryBlock upright = BitmapUtils.rotateBuffer(yuv, targetSize.getWidth(), targetSize.getHeight(), rotation);
        if (upright != null) {
            ManagedRefUtil.addRef(upright, blocksToRelease);
            yuv = upright;
        }
        // The encode size follows the rotation just applied, via getSwappedSize, so it matches the
        // layout of the rotated block.
        Size uprightSize = BitmapUtils.getSwappedSize(rotation, targetSize.getWidth(), targetSize.getHeight());
        MemoryBlock jpeg = BitmapUtils.encodeJpegBuffer(yuv, uprightSize.getWidth(), uprightSize.getHeight(),
                settingsStore.getValueOf(Settings.JpegQuality.class).getQuality());
        // The JPEG is retained and kept out of blocksToRelease, so releaseBuffers does not release
        // it while it travels inside PhotoData.
        jpeg.retain();
        // Mirroring is asked for only when MirrorMode is on and the shot comes from the front
        // camera.
        dispatcher.dispatchOnUi(new PhotoAvailableAction(new PhotoData(mirror(jpeg, info.jpegQuality,
                settingsStore.getValueOf(Settings.MirrorMode.class) && !info.isRearCamera),
                targetSize, imageAndResult.result, outputFormat, info)));
    }


    /**
     * Runs the DNG conversion on the IO scheduler; success is signalled inside runDngProcessing,
     * so only errors are handled here.
     */
    private void processDng(final ImageAndResult imageAndResult, final CaptureInfo info) {
        Completable.fromAction(() -> runDngProcessing(imageAndResult, info)).subscribeOn(schedulers.getIoScheduler())
                .subscribe(() -> { }, error -> failProcessing(CaptureType.DNG, error));
    }

    private void runDngProcessing(ImageAndResult imageAndResult, final CaptureInfo info) {
        final Size imageSize = new Size(imageAndResult.image.getWidth(), imageAndResult.image.getHeight());

        final MemoryBlock originalBuffer = BitmapUtils.imageToDngBuffer(imageAndResult.image);
        originalBuffer.retain();
        // The DNG counter drops before the photo is dispatched, so onSuccess can fire before the
        // DNG's PhotoAvailableAction is posted.
        completeProcessing(CaptureType.DNG);
        final PhotoData photoData = new PhotoData(originalBuffer, imageSize, imageAndResult.result, OutputFormat.DNG, info);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));
    }

    /**
     * The failed type is removed and the error reported at once.
     */
    private void failProcessing(CaptureType captureType, Throwable error) {
        Timber.e(error, "Error processing the %s capture", captureType);
        captureProgress.decrementCounter(captureType);
        processCallback.onError(error);
    }

    /**
     * Drops the counter for this type and reports success only when the controller says all
     * expected types, given the DNG setting, are done.
     */
    private void completeProcessing(CaptureType captureType) {
        captureProgress.decrementCounter(captureType);
        if (captureProgress.isComplete(photoStore.isDngEnabled())) {
            processCallback.onSuccess();
        } else {
            Timber.v("Capture complete not called, there are still captures on the queue");
        }
    }
}
