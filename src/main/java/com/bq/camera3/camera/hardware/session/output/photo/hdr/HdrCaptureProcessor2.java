/*
 * Takes an HDR burst, turns it into JPEG photos and, when enabled, a DNG. capture() submits the
 * burst, and each completed result is posted to the photo controller handler until the expected
 * frame count has arrived. The matched images are then split by format: YUV frames go either to
 * the three-frame native merge (processYuvHdr → encodeHdrToJpeg) or to a single-frame fallback,
 * and a RAW frame goes to processDng. Every stage tracks its MemoryBlocks in a per-capture list
 * that is released when the stage ends. Each path ends in completeCapture, which decrements the
 * PipelineController counters and decides when the stored callback is told about success or
 * failure.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.CaptureFailedException;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureRequests;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.model.EncodeResult;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.performance.actions.TransformationType;
import com.bq.camera3.camera.performance.actions.photo.hdr.HdrProcessingEndAction;
import com.bq.camera3.camera.performance.actions.photo.hdr.HdrProcessingStartAction;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.photos.ThumbnailImageErrorAction;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import timber.log.Timber;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * A single instance serves successive captures, so resultCallback and captureCount are overwritten
 * by each capture() call while earlier captures may still be processing on other threads.
 */
public class HdrCaptureProcessor2 implements HdrCaptureProcessor {
    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final SessionStore sessionStore;
    private final HdrRequestBuilder captureRequests;
    private final SettingsStore settingsStore;
    private final PipelineController pipelineLock;
    private final ImageMatcher imageQueue;
    private final PhotoStore photoStore;
    private final HandlerProvider appExecutors;
    private final SchedulerProvider schedulers;
    private final DeviceConfig appConfig;

    /**
     * Guards the native HdrJniInterface.applyHdr call so that at most one merge runs at a time
     * through this instance, even when several captures are being reduced concurrently.
     */
    private final Object hdrLock = new Object();

    /**
     * Set on every capture() and read later from handler and Rx threads, by completeCapture and by
     * the lock checks. Late completions of an older capture report to whichever callback was
     * stored last.
     */
    private PhotoCaptureSession.CaptureCallback resultCallback;
    /**
     * Counts burst results that have reached processCapture. It is reset before each burst and
     * only touched on the photo controller handler.
     */
    private int captureCount = 0;

    HdrCaptureProcessor2(final Dispatcher dispatcher,
                         final CameraStore cameraStore,
                         final SessionStore sessionStore,
                         final HdrRequestBuilder captureRequests,
                         final SettingsStore settingsStore,
                         final PipelineController pipelineLock,
                         final PhotoStore photoStore,
                         final ImageMatcher imageQueue,
                         final HandlerProvider appExecutors,
                         final SchedulerProvider schedulers) {
        this.dispatcher = dispatcher;
        this.cameraStore = cameraStore;
        this.sessionStore = sessionStore;
        this.captureRequests = captureRequests;
        this.settingsStore = settingsStore;
        this.pipelineLock = pipelineLock;
        // The device profile is fetched here rather than injected; its frame.count drives the
        // burst size, the match target and the HDR or fallback decision.
        this.appConfig = DeviceUtils.getDeviceProfile();
        this.photoStore = photoStore;
        this.imageQueue = imageQueue;
        this.appExecutors = appExecutors;
        this.schedulers = schedulers;
    }

    @Override
    public void capture(final PhotoCaptureSession.CaptureCallback callback, final CaptureInfo captureInfo) {
        resultCallback = callback;
        try {
            // The HDR request builder's output is converted into the plain CaptureRequest list
            // that captureBurst expects.
            List<CaptureRequest> requests = CaptureRequests.buildRequests(captureRequests.buildRequests());
            // Reset before the burst is submitted, so results from the new burst count from one.
            captureCount = 0;
            // Results are delivered on the capture callback handler. The real work is re-posted to
            // the photo controller handler so that captureCount is only changed on one thread.
            sessionStore.state().captureSession.captureBurst(requests, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // The result is queued before processing is posted, so that matchImages can
                    // pair it with its Image once the burst is counted as complete.
                    imageQueue.addResult(result);

                    // the arrived capture is handled on the photo controller handler
                    appExecutors.getPhotoControllerHandler().post(() -> processCapture(captureInfo));
                }

                private void processCapture(CaptureInfo captureInfo) {
                    captureCount++;
                    Timber.i("New capture arrived, current number of captures arrived is %d", captureCount);
                    // With DNG enabled one extra RAW image is expected. For example, with
                    // frame.count 6 the matcher waits for 7 images, but processing is still
                    // triggered by the sixth completed result.
                    int targetCaptures = photoStore.isDngEnabled() ?
                            appConfig.frame.count + 1 : appConfig.frame.count;

                    // The equality test fires exactly once per burst. Any results that complete
                    // after the frame.count-th one increment the counter and do nothing else.
                    if (captureCount == appConfig.frame.count) {
                        // wait at most 1000 ms for all the images of the burst
                        List<ImageAndResult> images = imageQueue.matchImages(targetCaptures, 1000);
                        // A null return means the matcher could not collect targetCaptures images
                        // within 1000 ms, so the whole capture is reported as failed.
                        if (images != null) {
                            // The counters are raised before any work is dispatched. Each later
                            // finishCapture or failCapture for HDR and DNG decrements them once.
                            pipelineLock.incrementCounter(CaptureType.HDR);
                            if (photoStore.isDngEnabled()) {
                                pipelineLock.incrementCounter(CaptureType.DNG);
                            }
                            List<ImageAndResult> hdrImages = filterByFormat(images, ImageFormat.YUV_420_888);
                            // The YUV frames are taken out of the matched list, so only the
                            // non-YUV images are left for the RAW filter below.
                            images.removeAll(hdrImages);

                            dispatchProcessing(hdrImages, captureInfo);

                            if (photoStore.isDngEnabled()) {
                                final List<ImageAndResult> rawImages = filterByFormat(images, ImageFormat.RAW_SENSOR);
                                if (!rawImages.isEmpty()) {
                                    dispatchDng(rawImages.get(0), captureInfo);
                                } else {
                                    // DNG was enabled but no RAW image matched, so the DNG counter
                                    // raised above is released as a non-final failure and the HDR
                                    // path continues.
                                    failCapture(CaptureType.DNG, false, new CaptureFailedException());
                                }
                            }
                        } else {
                            resultCallback.onError(new CaptureFailedException());
                            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
                        }
                        // Sent whether or not matching succeeded, to signal that the burst itself
                        // is over.
                        dispatcher.dispatchOnUi(new HdrNeededCapturesTakenAction());
                    }
                }

            }, appExecutors.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException exception) {
            // Submitting the burst failed synchronously. The callback gets the error, and the same
            // UI actions as a matching failure are dispatched so the UI is not left waiting.
            Timber.e(exception, "Cannot take hdr, capture error!");
            resultCallback.onError(exception);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
            dispatcher.dispatchOnUi(new HdrNeededCapturesTakenAction());
        }
    }

    /**
     * Returns a new list of the images whose format equals format. If reading a format throws
     * IllegalStateException, as Image.getFormat does on a closed image, an empty list is returned
     * instead.
     */
    private List<ImageAndResult> filterByFormat(final List<ImageAndResult> images, final int format) {
        try {
            return images.stream()
                    .filter((imageAndResult) -> matchesFormat(format, imageAndResult))
                    .collect(Collectors.toList());
        } catch (IllegalStateException exception) {
            // The empty result leads callers to the empty-list branch in dispatchProcessing or to
            // the DNG failure branch in processCapture.
            Timber.e(exception, "Error retrieving the images for the format %s", format);
            return new ArrayList<>();
        }
    }

    private static boolean matchesFormat(final int format,
                                         final ImageAndResult imageAndResult) {
        return format == imageAndResult.image.getFormat();
    }

    /*----------------------------------------------------------------------------------------------
     *************************************************************************************************
     *-------------------------- Initial stage, dispatch to processing path -------------------------
     *************************************************************************************************
     ----------------------------------------------------------------------------------------------*/
    public void dispatchProcessing(final List<ImageAndResult> images,
                                   final CaptureInfo captureInfo) {
        // Only an exact frame.count of YUV images goes to the merge. Any other non-zero count,
        // larger or smaller, takes the single-frame fallback; both run off the handler on the
        // single scheduler.
        if (images.size() == appConfig.frame.count) {
            Completable.fromAction(() -> HdrCaptureProcessor2.this.reduceHdr(images, captureInfo))
                    .subscribeOn(schedulers.getSingleScheduler())
                    .subscribe();
        } else if (images.isEmpty()) {
            // No YUV image survived, so HDR is failed as non-final. That lets completeCapture
            // report to the callback once the HDR count reaches zero.
            failCapture(CaptureType.HDR, false,
                    new IllegalStateException("Expected " + appConfig.frame.count + " images to create HDR and none was received"));
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        } else {
            Completable.fromAction(() -> HdrCaptureProcessor2.this.dispatchFallback(images, captureInfo))
                    .subscribeOn(schedulers.getSingleScheduler())
                    .subscribe();
        }
    }

    /*----------------------------------------------------------------------------------------------
     *************************************************************************************************
     *--------------------------------------- YUV HDR CODE ------------------------------------------
     *************************************************************************************************
     ----------------------------------------------------------------------------------------------*/

    private void reduceHdr(final List images,
                           final CaptureInfo captureInfo) {
        processYuvHdr(images, captureInfo);
    }

    private void dispatchFallback(final List images,
                                  final CaptureInfo captureInfo) {
        processFallbackYuv(images, captureInfo);
    }

    @SuppressLint("CheckResult")
    public void processYuvHdr(final List<ImageAndResult> images,
                              final CaptureInfo captureInfo) {
        // A Vector is used because the crop Singles add and remove references from IO scheduler
        // threads while this thread may also touch the list.
        final List<MemoryBlock> croppingMemoryBlocks = new Vector<>();
        final Size sourceSize;
        final Size targetSize;
        final List<SingleSource<EncodeResult>> singles;
        try {
            // The sensor size is read from the first frame, and every frame is assumed to share
            // it. The target size comes from the requested photo dimensions.
            sourceSize = new Size(images.get(0).image.getWidth(), images.get(0).image.getHeight());
            targetSize = new Size(captureInfo.photoWidth, captureInfo.photoHeight);
            singles = new ArrayList<>();

            for (int i = 0; i < appConfig.frame.count; i++) {
                // Only the frames at indices 0, 2 and 5 feed the merge. This means frame.count
                // must be at least 6 for the three singles zipped below to exist; otherwise
                // singles.get throws and the second catch fails the capture.
                if (i == 0 || i == 2 || i == 5) {
                    // The image data is copied into a pooled MemoryBlock and the Image is closed,
                    // freeing the camera buffer before the slower cropping starts.
                    final MemoryBlock cropInputBlock = BitmapUtils.imageToBufferAndClose(
                            images.get(i).image
                    );
                    ManagedRefUtil.addRef(cropInputBlock, croppingMemoryBlocks);
                    // Each selected frame is cropped lazily on the IO scheduler. A crop error is
                    // turned into an EncodeResult carrying that error rather than an Rx error, so
                    // the zip always receives three values and unpack decides how to fail.
                    final SingleSource<EncodeResult> cropYuvSingle = Single.fromCallable(() -> convertYuvForHdr(cropInputBlock, sourceSize, targetSize, croppingMemoryBlocks))
                            .onErrorResumeNext(throwable -> wrapError(throwable))
                            .subscribeOn(schedulers.getIoScheduler());
                    singles.add(cropYuvSingle);
                } else {
                    // Frames that are not merged are closed at once so their camera buffers return
                    // to the reader.
                    images.get(i).image.close();
                }
            }
        } catch (Exception exception) {
            Timber.e(exception, "Error obtaining the captured yuvs");
            ManagedRefUtil.releaseAll(croppingMemoryBlocks);
            failCapture(CaptureType.HDR, false, exception);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
            return;
        }

        // If the pipeline still has room, the caller is told right away that it may continue.
        // Otherwise the pipeline is marked deferred, and completeCapture sends the callback once
        // the HDR count drops to zero.
        boolean locked = pipelineLock.isHdrAvailable(photoStore.isDngEnabled());
        if (locked) {
            Timber.d("Processing HDR, active: %d", pipelineLock.getHdrCount());
            resultCallback.onSuccess();
        } else {
            pipelineLock.setDeferred(true);
            Timber.d("Processing HDR, LOCK pipeline, active: %d", pipelineLock.getHdrCount());
        }

        try {
            // Zips the three crops into an array of their blocks. The REDUCE stage is reported
            // around this step, and after the subscriber's handlers return, doFinally releases
            // every reference still in croppingMemoryBlocks. Success continues into
            // encodeHdrToJpeg on the same thread and failure into onReduceError.
            Single.zip(singles.get(0), singles.get(1), singles.get(2),
                    new Function3<EncodeResult, EncodeResult, EncodeResult, MemoryBlock[]>() {
                        @Override
                        public MemoryBlock[] apply(EncodeResult encodeResult1,
                                                   EncodeResult encodeResult2,
                                                   EncodeResult encodeResult3) throws Exception {
                            return unpack(encodeResult1, encodeResult2, encodeResult3);
                        }

                        public MemoryBlock[] unpack(EncodeResult encodeOutput1,
                                                    EncodeResult encodeOutput2,
                                                    EncodeResult encodeOutput3) throws Exception {
                            // The errors are checked in frame order and the first one aborts the
                            // whole reduce. This error reaches doOnError and onReduceError, and
                            // doFinally still releases the cropped blocks.
                            if (encodeOutput1.getError() != null) {
                                throw new Exception(encodeOutput1.getError());
                            }
                            if (encodeOutput2.getError() != null) {
                                throw new Exception(encodeOutput2.getError());
                            }
                            if (encodeOutput3.getError() != null) {
                                throw new Exception(encodeOutput3.getError());
                            }
                            return new MemoryBlock[]{
                                    encodeOutput1.getImage(),
                                    encodeOutput2.getImage(),
                                    encodeOutput3.getImage()
                            };
                        }
                    })
                    .doOnSubscribe((subscription -> dispatchReduceStart(captureInfo, subscription)))
                    .doOnSuccess((metadataList) -> dispatchReduceEnd(captureInfo, metadataList))
                    .doOnError((onError -> onReduceFailed(captureInfo, onError)))
                    .subscribeOn(Schedulers.io())
                    .doFinally(() -> recycleImages(croppingMemoryBlocks))
                    .subscribe((inputBlocks) -> HdrCaptureProcessor2.this.encodeHdrToJpeg(targetSize, croppingMemoryBlocks, captureInfo, images, inputBlocks),
                            (reduceError) -> HdrCaptureProcessor2.this.onReduceError(captureInfo, reduceError));
        } catch (Exception exception) {
            Timber.e(exception, "Error generating the HDR");
            ManagedRefUtil.releaseAll(croppingMemoryBlocks);
            failCapture(CaptureType.HDR, true, exception);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        }
    }

    /**
     * Returns the cropped block when cropBuffer produces one, moving the list reference from the
     * source to the crop. When cropBuffer yields null, the uncropped source block is passed on and
     * stays tracked.
     */
    private static EncodeResult convertYuvForHdr(final MemoryBlock buffer,
                                                 final Size sourceSize,
                                                 final Size targetSize,
                                                 final List<MemoryBlock> croppingMemoryBlocks) {
        final MemoryBlock croppedBuffer = BitmapUtils.cropBuffer(
                buffer,
                sourceSize.getWidth(),
                sourceSize.getHeight(),
                targetSize.getWidth(),
                targetSize.getHeight()
        );

        if (croppedBuffer != null) {
            ManagedRefUtil.addRef(croppedBuffer, croppingMemoryBlocks);
            ManagedRefUtil.removeRef(buffer, croppingMemoryBlocks);
            return new EncodeResult(croppedBuffer, null);
        }
        return new EncodeResult(buffer, null);
    }

    /**
     * Turns an upstream error into a successful EncodeResult with a null image, so that zip does
     * not cancel the sibling crops and the error is raised later in unpack.
     */
    private static SingleSource<EncodeResult> wrapError(final Throwable throwable) {
        return Single.just(new EncodeResult(null, throwable));
    }

    private void dispatchReduceStart(final CaptureInfo captureInfo,
                                     final Disposable subscription) {
        dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.REDUCE));
    }

    private void dispatchReduceEnd(final CaptureInfo captureInfo,
                                   final MemoryBlock[] inputBlocks) {
        dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.REDUCE, true));
    }

    private void onReduceFailed(final CaptureInfo captureInfo,
                                final Throwable exception) {
        dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.REDUCE, false));
    }

    /**
     * Runs as the zip's doFinally, so every block left in the list, including the merge output and
     * rotated copies, is released after encoding returns or fails.
     */
    private static void recycleImages(final List<MemoryBlock> croppingMemoryBlocks) {
        ManagedRefUtil.releaseAll(croppingMemoryBlocks);
    }

    /**
     * Runs on the zip's success path. It merges the three crops natively, then encodes the merged
     * frame, the base frame, or both to JPEG depending on whether the merge succeeded and on the
     * KeepHdrCapture setting.
     */
    private void encodeHdrToJpeg(final Size targetSize,
                                 final List<MemoryBlock> croppingMemoryBlocks,
                                 final CaptureInfo captureInfo,
                                 final List<ImageAndResult> images,
                                 final MemoryBlock[] inputBlocks) {
        try {
            // merge the yuv images
            final ByteBuffer[] inputBuffers = new ByteBuffer[3];
            // The usable buffers of the three cropped blocks are handed to native code. The array
            // has a fixed length of 3, matching the three zipped inputs.
            for (int i = 0; i < inputBlocks.length; i++) {
                inputBuffers[i] = inputBlocks[i].getUsableBuffer();
            }

            final int pixelCount = targetSize.getWidth() * targetSize.getHeight();
            // NV21/YUV 4:2:0 layout has a full-size luma plane and quarter-size chroma planes. For
            // example, 4000×3000 gives 12,000,000 + 6,000,000 = 18,000,000 bytes.
            final int outputLength = pixelCount + (pixelCount >> 1); // luma plus half the size for the chroma
            MemoryBlock outputBlock = PoolHolder.getSharedPool().allocate(outputLength);
            // Tracking the output in the list means doFinally releases it if encoding throws
            // before the reference is handed on.
            ManagedRefUtil.addRef(outputBlock, croppingMemoryBlocks);

            dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.TRANSFORM));

            int hdrErrorCode;
            // The lock is held only for the native call, so cropping and JPEG encoding of other
            // captures can still overlap with it.
            synchronized (hdrLock) {
                // only one hdr merge at a time
                hdrErrorCode = HdrJniInterface.applyHdr(
                        inputBuffers,
                        outputBlock.getUsableBuffer(),
                        targetSize.getWidth(),
                        targetSize.getHeight(),
                        photoStore.isTuningModeActive() && photoStore.state().tuningConfiguration.saveHdrYuvCaptures
                );
            }

            // A native return code of 0 is treated as success, and any other value sends the base
            // frame down the fallback encoding.
            final boolean isHdrSuccess = hdrErrorCode == 0;
            final boolean keepHdrCapture = (Boolean) settingsStore.getValueOf(Settings.KeepHdrCapture.class);

            // log the end of the xform stage
            dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.TRANSFORM, isHdrSuccess));

            // Only the local ByteBuffer references are dropped here; the blocks themselves are
            // released through removeRef below.
            for (int i = 0; i < inputBuffers.length; i++) {
                inputBuffers[i] = null;
            }

            MemoryBlock actualJpegImage = null;
            // On success without KeepHdrCapture, none of the inputs is needed any more. Only the
            // merged output goes on to encoding.
            if (isHdrSuccess && !keepHdrCapture) {
                for (int i = 0; i < inputBlocks.length; i++) {
                    ManagedRefUtil.removeRef(inputBlocks[i], croppingMemoryBlocks);
                    inputBlocks[i] = null;
                }
                actualJpegImage = outputBlock;
            } else {
                // Frame 0 keeps its reference because it is encoded as the plain photo, either as
                // the fallback when the merge failed or as the kept original. Frames 1 and 2 are
                // dropped.
                for (int i = 0; i < inputBlocks.length; i++) {
                    if (i == 0) {
                        continue; // we don't remove the reference so we are able to use it for the jpeg
                    }
                    ManagedRefUtil.removeRef(inputBlocks[i], croppingMemoryBlocks);
                    inputBlocks[i] = null;
                }
                // On failure, the merge output holds nothing usable and is dropped, which leaves
                // actualJpegImage null; the success-only encode below is skipped in that case.
                if (!isHdrSuccess) {
                    ManagedRefUtil.removeRef(outputBlock, croppingMemoryBlocks);
                } else {
                    // if keepHdrOption is selected on the options, this means that we saved th jpeg encoded but we need to save the hdr yuv too.
                    actualJpegImage = outputBlock;
                }
            }

            // The sensor orientation comes from capability id "0" for the rear camera and "1"
            // otherwise. The first argument is true for the front camera.
            final int degreesRotation = RotationUtil.computeRotation(
                    !captureInfo.isRearCamera,
                    captureInfo.rotation,
                    cameraStore.state().capabilities.get(captureInfo.isRearCamera ? "0" : "1").getSensorOrientation()
            );

            // The merged result is encoded with the unmodified CaptureInfo.
            if (isHdrSuccess) {
                encodeYuvToJpeg(images.get(0).result, targetSize, degreesRotation, actualJpegImage, captureInfo, croppingMemoryBlocks);
            }
            // The second encode copies CaptureInfo so its hdrInfo flags do not alter the merged
            // photo's info. The copy is marked as the fallback when the merge failed, or as the
            // original capture when the merge succeeded and the setting keeps it.
            if (!isHdrSuccess || keepHdrCapture) {
                final CaptureInfo jpegCaptureInfo = new CaptureInfo.Builder(captureInfo).build();
                if (!isHdrSuccess) {
                    jpegCaptureInfo.hdrInfo.setFallbackApplied(true);
                } else {
                    jpegCaptureInfo.hdrInfo.setOriginalCapture(true);
                }
                encodeYuvToJpeg(images.get(0).result, targetSize, degreesRotation, inputBlocks[0], jpegCaptureInfo, croppingMemoryBlocks);
            }

            // Marked as the final capture; completeCapture only calls back here if the pipeline
            // was deferred, because the non-deferred case was already answered when the pipeline
            // was checked.
            finishCapture(CaptureType.HDR, true);
            Timber.d("Freeing HDR memory, active: %d", pipelineLock.getHdrCount());
        } catch (Exception exception) {
            Timber.e(exception, "Error encoding the HDR to jpeg");
            failCapture(CaptureType.HDR, true, exception);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        }
    }

    /**
     * Reached when a crop error surfaces in unpack or the zip fails. It reports a final HDR
     * failure and the thumbnail error; the blocks themselves are freed by doFinally.
     */
    private void onReduceError(final CaptureInfo captureInfo,
                               final Throwable onReduceError) {
        Timber.e(onReduceError, "Error reducing the HDR images");
        failCapture(CaptureType.HDR, true, onReduceError);
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    /**
     * Rotates when needed, encodes to JPEG at the quality from settings, applies mirroring, and
     * publishes the result as a YUV-origin PhotoData. The ROTATE end action is sent even without
     * rotation, with its success flag false.
     */
    public void encodeYuvToJpeg(final TotalCaptureResult result,
                                final Size targetSize,
                                final int degreesRotation,
                                final MemoryBlock inputBlock,
                                final CaptureInfo captureInfo,
                                final List<MemoryBlock> croppingMemoryBlocks) {
        MemoryBlock finalBuffer;

        final SettingsState settingsState = settingsStore.state();
        // The quality comes from the live settings at encode time, while applyMirror uses
        // captureInfo.jpegQuality.
        final int jpegQuality = ((PhotoSettingsValues.JpegQualityValues) settingsState.settings.get(Settings.JpegQuality.class).value()).getQuality();

        final int targetWidth = targetSize.getWidth();
        final int targetHeight = targetSize.getHeight();

        if (degreesRotation != 0) {
            dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.ROTATE));
            finalBuffer = BitmapUtils.rotateBuffer(inputBlock, targetWidth, targetHeight, degreesRotation);
        } else {
            finalBuffer = inputBlock;
        }

        // The reference moves from the input to the buffer actually being encoded. Without
        // rotation the two are the same block.
        ManagedRefUtil.addRef(finalBuffer, croppingMemoryBlocks);
        ManagedRefUtil.removeRef(inputBlock, croppingMemoryBlocks);
        dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.ROTATE, degreesRotation != 0));

        // The encode dimensions follow the rotation, for example 4000×3000 rotated by 90 becomes
        // 3000×4000 when getSwappedSize swaps them.
        final Size rotatedSize = BitmapUtils.getSwappedSize(degreesRotation, targetSize.getWidth(), targetSize.getHeight());

        dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG));
        final MemoryBlock outBlock = BitmapUtils.encodeJpegBuffer(finalBuffer, rotatedSize.getWidth(), rotatedSize.getHeight(), jpegQuality);
        // The JPEG block is retained and never added to the tracked list, so it survives the
        // list's release and is owned by the PhotoData dispatched below.
        outBlock.retain();
        ManagedRefUtil.removeRef(finalBuffer, croppingMemoryBlocks);
        dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG, true));

        // The result of applyMirror, not outBlock itself, is what goes into PhotoData.
        finalBuffer = applyMirror(outBlock, captureInfo);

        final PhotoData photoData = new PhotoData(finalBuffer, rotatedSize, result, OutputFormat.YUV, captureInfo);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));
    }

    /*----------------------------------------------------------------------------------------------
     *************************************************************************************************
     *------------------------------------- YUV FALLBACK CODE ---------------------------------------
     *************************************************************************************************
     ----------------------------------------------------------------------------------------------*/

    @SuppressLint("CheckResult")
    public void processFallbackYuv(final List<ImageAndResult> images,
                                   final CaptureInfo captureInfo) {
        // Same ownership scheme as the HDR path, with a single block: the crop moves the tracked
        // reference and doFinally releases whatever remains.
        final List<MemoryBlock> croppingMemoryBlocks = new Vector<>();
        final Size sourceSize;
        final Size targetSize;
        final Single<MemoryBlock> cropYuvSingle;

        try {
            sourceSize = new Size(images.get(0).image.getWidth(), images.get(0).image.getHeight());
            targetSize = new Size(captureInfo.photoWidth, captureInfo.photoHeight);

            // dispatchProcessing only sends non-empty lists here, so image 0 exists; any count
            // other than frame.count arrives on this path.
            final int numberOfImages = images.size();

            final MemoryBlock cropInputBlock = BitmapUtils.imageToBufferAndClose(
                    images.get(0).image
            );
            ManagedRefUtil.addRef(cropInputBlock, croppingMemoryBlocks);

            // Every image except the first is closed. The first was already closed by
            // imageToBufferAndClose.
            for (int i = 0; i < numberOfImages; i++) {
                if (i != 0) {
                    // the 0 image is needed as a base for the transformation
                    images.get(i).image.close();
                }
            }

            // Cropping is deferred to the IO scheduler and only starts on subscribe, after the
            // pipeline check below.
            cropYuvSingle = Single.fromCallable(() -> processAndWriteFallbackYuv(cropInputBlock, sourceSize, targetSize, croppingMemoryBlocks))
                    .subscribeOn(schedulers.getIoScheduler());
        } catch (Exception exception) {
            Timber.e(exception, "Error obtaining the captured yuv");
            ManagedRefUtil.releaseAll(croppingMemoryBlocks);
            failCapture(CaptureType.HDR, false, exception);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
            return;
        }

        // Same pipeline gate as processYuvHdr: report now if there is room, otherwise defer the
        // callback to completeCapture.
        final boolean locked = pipelineLock.isHdrAvailable(photoStore.isDngEnabled());
        if (locked) {
            Timber.d("Processing HDR fallback, active: %d", pipelineLock.getHdrCount());
            resultCallback.onSuccess();
        } else {
            pipelineLock.setDeferred(true);
            Timber.d("Processing HDR fallback, LOCK pipeline, active: %d", pipelineLock.getHdrCount());
        }

        try {
            // There is no zip or REDUCE stage events here. Success encodes from the base frame's
            // result and error goes to onFallbackError, and both run before doFinally releases the
            // list.
            cropYuvSingle
                    .doFinally(() -> HdrCaptureProcessor2.releaseBuffers(croppingMemoryBlocks))
                    .subscribe((inputBlock) -> HdrCaptureProcessor2.this.encodeFallbackJpeg(captureInfo, images, 0, targetSize, croppingMemoryBlocks, inputBlock),
                            (reduceError) -> HdrCaptureProcessor2.this.onFallbackError(captureInfo, reduceError));
        } catch (Exception exception) {
            Timber.e(exception, "Error generating the HDR");
            ManagedRefUtil.releaseAll(croppingMemoryBlocks);
            failCapture(CaptureType.HDR, true, exception);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        }
    }

    /**
     * Same crop-or-pass-through rule as convertYuvForHdr, but it returns the block directly, so
     * any exception fails the Single and reaches onFallbackError.
     */
    private static MemoryBlock processAndWriteFallbackYuv(final MemoryBlock buffer,
                                                          final Size sourceSize,
                                                          final Size targetSize,
                                                          final List<MemoryBlock> croppingMemoryBlocks) {
        final MemoryBlock croppedBuffer = BitmapUtils.cropBuffer(
                buffer,
                sourceSize.getWidth(),
                sourceSize.getHeight(),
                targetSize.getWidth(),
                targetSize.getHeight()
        );
        if (croppedBuffer != null) {
            ManagedRefUtil.addRef(croppedBuffer, croppingMemoryBlocks);
            ManagedRefUtil.removeRef(buffer, croppingMemoryBlocks);
            return croppedBuffer;
        }
        return buffer;
    }

    private static void releaseBuffers(final List<MemoryBlock> croppingMemoryBlocks) {
        ManagedRefUtil.releaseAll(croppingMemoryBlocks);
    }

    private void encodeFallbackJpeg(final CaptureInfo captureInfo,
                                    final List<ImageAndResult> images,
                                    final int index,
                                    final Size targetSize,
                                    final List<MemoryBlock> croppingMemoryBlocks,
                                    final MemoryBlock inputBlock) {
        try {
            // Unlike encodeHdrToJpeg, rotation here is computed from the current camera's
            // capabilities rather than from the camera recorded in captureInfo.
            final int degreesRotation = RotationUtil.computeRotation(
                    cameraStore.getCurrentCapabilities().isRear(),
                    captureInfo.rotation,
                    cameraStore.getCurrentCapabilities().getSensorOrientation()
            );
            // The CaptureInfo passed in is marked as a fallback directly, with no copy made.
            captureInfo.hdrInfo.setFallbackApplied(true);
            encodeYuvToJpeg(images.get(index).result, targetSize, degreesRotation, inputBlock, captureInfo, croppingMemoryBlocks);

            // Marked as final, so the callback is only reached through completeCapture when the
            // pipeline had been deferred.
            finishCapture(CaptureType.HDR, true);
            Timber.d("Freeing HDR fallback memory, active: %d", pipelineLock.getHdrCount());
        } catch (Exception exception) {
            Timber.e(exception, "Error encoding the HDR to jpeg in the fallback");
            failCapture(CaptureType.HDR, true, exception);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        }
    }

    private void onFallbackError(final CaptureInfo captureInfo,
                                 final Throwable onReduceError) {
        Timber.e(onReduceError, "Error reducing the HDR in the fallback");
        failCapture(CaptureType.HDR, true, onReduceError);
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    /*----------------------------------------------------------------------------------------------
     *************************************************************************************************
     *-------------------------------------------- DNG CODE -----------------------------------------
     *************************************************************************************************
     ----------------------------------------------------------------------------------------------*/

    private void dispatchDng(final ImageAndResult imageAndResult,
                             final CaptureInfo captureInfo) {
        // DNG conversion runs on the single scheduler, which also runs the HDR and fallback
        // dispatch, so the stages run one after another rather than concurrently.
        Completable
                .fromAction(() -> HdrCaptureProcessor2.this.processDng(imageAndResult, captureInfo))
                .subscribeOn(schedulers.getSingleScheduler())
                .subscribe();
    }

    /**
     * Converts the RAW frame to a DNG block and publishes it. The DNG counter is released before
     * the photo is dispatched.
     */
    private void processDng(final ImageAndResult imageAndResult,
                            final CaptureInfo captureInfo) {
        // The size is read before imageToDngBuffer, because the image may not be usable
        // afterwards.
        final Size size = new Size(imageAndResult.image.getWidth(), imageAndResult.image.getHeight());

        final MemoryBlock rawByteArray = BitmapUtils.imageToDngBuffer(imageAndResult.image);
        // The DNG block is retained because it goes straight into PhotoData and is never tracked
        // in a release list.
        rawByteArray.retain();

        // Non-final, so when it is the last active capture, completeCapture reports success even
        // if the pipeline was not deferred.
        finishCapture(CaptureType.DNG, false);

        final PhotoData photoData = new PhotoData(rawByteArray, size, imageAndResult.result, OutputFormat.DNG, captureInfo);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));
    }

    private MemoryBlock applyMirror(final MemoryBlock inputBlock,
                                    final CaptureInfo captureInfo) {
        final SettingsState settingsState = settingsStore.state();
        final boolean mirrorActive = (boolean) settingsState.getValueOf(Settings.MirrorMode.class);
        // Mirroring applies only to the front camera with MirrorMode on, and the MIRROR start
        // event is sent only in that case.
        if (mirrorActive && !captureInfo.isRearCamera) {
            dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.MIRROR));
        }

        return mirror(inputBlock, captureInfo.jpegQuality, mirrorActive && !captureInfo.isRearCamera);
    }

    /*----------------------------------------------------------------------------------------------
     *************************************************************************************************
     *-------------------------------------- COMMON CODE --------------------------------------------
     *************************************************************************************************
     ----------------------------------------------------------------------------------------------*/

    @Override
    public void release() {
        // Only the pending image and result matches are cleared; counters and in-flight processing
        // are left as they are.
        imageQueue.clear();
    }

    @Override
    public void stop() {
        // A -1 timestamp is used for the error thumbnail when a capture is in progress at stop.
        if (photoStore.state().status == PhotoState.PhotoStatus.TAKING) {
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(-1L));
        }
        // Both counters are decremented whether or not any HDR or DNG capture was pending.
        pipelineLock.decrementCounter(CaptureType.HDR);
        pipelineLock.decrementCounter(CaptureType.DNG);
    }

    private void finishCapture(final CaptureType captureType,
                               final boolean finalCapture) {
        completeCapture(captureType, true, finalCapture, null);
    }

    private void failCapture(final CaptureType captureType,
                             final boolean finalCapture,
                             final Throwable exception) {
        completeCapture(captureType, false, finalCapture, exception);
    }

    /**
     * Decrements the counter for captureType, then calls the callback only when no HDR captures
     * remain and either the pipeline had been deferred or the capture is not final. Example: with
     * DNG on, the DNG finish is non-final while HDR is still counted, so only a log results; the
     * later final HDR finish calls back only if the pipeline was deferred.
     */
    private void completeCapture(final CaptureType captureType,
                                 final boolean success,
                                 final boolean finalCapture,
                                 final Throwable exception) {
        pipelineLock.decrementCounter(captureType);

        // A final capture on a pipeline that was not deferred falls through silently, because its
        // callback was already sent when processYuvHdr or processFallbackYuv found the pipeline
        // available.
        if (pipelineLock.getHdrCount() == 0 && (pipelineLock.isDeferred() || !finalCapture)) {
            // Even with no HDR captures left, the callback waits until isHdrAvailable allows it,
            // for example while a DNG is still counted.
            boolean unlocked = pipelineLock.isHdrAvailable(photoStore.isDngEnabled());
            if (unlocked) {
                if (pipelineLock.isDeferred()) {
                    Timber.d("Free the pipeline after being locked for reaching the max concurrent");
                    pipelineLock.setDeferred(false);
                }
                // The callback reports this completion's outcome, so whichever capture empties the
                // pipeline decides success or failure for the deferred caller.
                if (success) {
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onError(exception);
                }
            } else {
                Timber.i("Capture complete not called, there are still captures on the queue");
            }
        } else if (pipelineLock.getHdrCount() != 0) {
            Timber.i("Capture complete not called, there are still captures on the queue");
        }
    }
}
