/*
 * Turns a burst of zero-shutter-lag frames into one merged photo and, when DNG is on, also
 * captures a raw photo. capture reads the ISO of the newest matched frame to pick a tuning region,
 * takes that many frames from zslImageMatcher, and either merges them directly or first sends them
 * back through the camera as reprocess requests. The merge copies each frame into pooled memory
 * and runs the native engine under a lock on the io scheduler. If the engine fails, the frame it
 * reported as sharpest is used instead. The result is cropped, rotated, JPEG-encoded, optionally
 * mirrored and dispatched as a PhotoAvailableAction. pipelineTracker counters are raised once per
 * capture and lowered once per finished stage in completeCaptureInternal, which decides when the
 * stored result callback hears the outcome.
 */
package com.bq.camera3.camera.hardware.session.output.photo.photosolid;

import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import timber.log.Timber;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.Surface;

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
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureRequests;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.CaptureRequestFactory;
import com.bq.camera3.camera.performance.actions.TransformationType;
import com.bq.camera3.camera.performance.actions.photo.photosolid.PhotosolidProcessingEndAction;
import com.bq.camera3.camera.performance.actions.photo.photosolid.PhotosolidProcessingStartAction;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.PhotoData;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.photos.ThumbnailImageErrorAction;
import com.bq.camera3.util.BitmapUtils;
import com.bq.camera3.util.CaptureResultHelper;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;
import com.bq.ralrator.memory.MemoryBlock;
import com.bq.ralrator.memory.PoolHolder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * This class controls the entry points from Photosolid_Source to the photosolid engine
 */

public class PhotosolidSource implements ImageMirroring, PhotoCaptureSession {

    /**
     * Number of reprocess results counted so far for the current batch. It is reset to 0 in
     * reprocessImages just before the requests are sent, and incremented only inside the runnable
     * posted to the photo controller handler.
     */
    private int capturedCount = 0;
    /**
     * Index into the current frame list, written by nativeCallback during the native merge. It is
     * read in applyPhotosolidNative to pick the fallback frame when the merge fails. It goes back
     * to 0 in releaseBuffers only when no Photosolid capture is still counted.
     */
    private int sharpestIndex = 0;
    /**
     * Frame count from the selected tuning region. It is overwritten on every capture, and every
     * size check and reprocess loop in this class compares against it.
     */
    private int maxImages;
    /**
     * Monitor around the native merge call, so two merges started on the io scheduler never enter
     * the engine at the same time.
     */
    private final Object lock = new Object();
    private final Dispatcher dispatcher;
    private final CameraStore cameraStore;
    private final PhotoStore photoStore;
    private final SettingsStore settingsStore;
    private final SessionStore sessionStore;
    private final PipelineController pipelineTracker;
    private final ReprocessRequestBuilder requestFactory;
    private final CaptureRequestFactory dngRequestFactory;
    private final HandlerProvider threads;
    private final SchedulerProvider schedulers;

    /**
     * Replaced at the start of each capture. completeCaptureInternal and processYuvImages report
     * to whichever callback was stored last.
     */
    private PhotoCaptureSession.CaptureCallback resultCallback;
    private final ImageMatcher dngImageMatcher;
    private final ImageMatcher zslImageMatcher;

    /**
     * Passed into the native engine, which reports through it the position of the sharpest input
     * frame.
     */
    private PhotosolidNativeCallback nativeCallback = position -> setSharpestIndex(position);

    /**
     * Number of frames the engine merges for the current capture. Here it is only read by the
     * merge timing log in onMergeFinished.
     */
    private int imageCount;

    PhotosolidSource(Dispatcher dispatcher, CameraStore cameraStore, PhotoStore photoStore,
                     SettingsStore settingsStore, ReprocessRequestBuilder requestFactory,
                     CaptureRequestFactory dngRequestFactory, SessionStore sessionStore,
                     PipelineController pipelineTracker, ImageMatcher dngImageMatcher,
                     ImageMatcher zslImageMatcher, HandlerProvider threads,
                     SchedulerProvider schedulers) {
        // Only stores collaborators. No capture state is set up until capture runs.
        this.dispatcher = dispatcher;
        this.photoStore = photoStore;
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.requestFactory = requestFactory;
        this.dngRequestFactory = dngRequestFactory;
        this.sessionStore = sessionStore;
        this.pipelineTracker = pipelineTracker;
        this.dngImageMatcher = dngImageMatcher;
        this.zslImageMatcher = zslImageMatcher;
        this.threads = threads;
        this.schedulers = schedulers;
    }

    /**
     * Reached only through nativeCallback while the native merge runs, so it executes on whatever
     * thread the engine invokes the callback from.
     */
    private void setSharpestIndex(int sharpestIndex) {
        Timber.v("Sharpest image index for Photosolid is %d", sharpestIndex);
        this.sharpestIndex = sharpestIndex;
    }

    /**
     * This method starts the capture operation. It calculates the photosolid config for the ISO
     * of the latest zsl result and asks the zslImageMatcher for the camera images needed.
     * Depending on the zsl settings, the yuvs are processed directly or the requests are
     * reprocessed first. The yuvs are then merged in the jni, falling back to the sharpest
     * image if the merge fails, and encoded.
     * @param captureCallback the callback waiting for the result
     * @param captureInfo use for metadata
     */
    @SuppressLint("CheckResult")
    @Override
    public void capture(PhotoCaptureSession.CaptureCallback captureCallback, CaptureInfo captureInfo) {
        // Stored before any check, so every later completion path in this class reports to this
        // capture's callback.
        resultCallback = captureCallback;

        long startTime = System.currentTimeMillis();

        DeviceConfig deviceConfig = DeviceUtils.getDeviceProfile();
        // With no frame to match, the error is reported at once and the thumbnail error follows
        // after a 1000 ms timer. The counters are not raised yet, so this path must not lower
        // them.
        if (zslImageMatcher.isEmpty()) {
            captureCallback.onError(new IllegalStateException("No image coming from zslImageMatcher, cancel capture"));
            Single.timer(1000L, TimeUnit.MILLISECONDS).subscribe(photosolidThumbnailError -> dispatchThumbnailError(captureInfo, photosolidThumbnailError));
            return;
        }
        // peekMatch reads the newest match without taking it, so that frame is still available to
        // matchSorted below.
        int iso = CaptureResultHelper.getIso(zslImageMatcher.peekMatch().result);
        PhotosolidConfig photosolidConfig = deviceConfig.sensor
                .getTuningProfile()
                .selectRegion(iso, captureInfo.isRearCamera, false);

        captureInfo.photosolid.setResult(photosolidConfig);
        Timber.v("Photosolid region for ISO %d: %s", iso, photosolidConfig);

        // getNumImages sets how many frames are fetched and reprocessed. getPicturesMerged is what
        // the engine and its work-buffer size receive, so the two values can differ.
        maxImages = photosolidConfig.getNumImages();
        imageCount = photosolidConfig.getPicturesMerged();
        // A null list ends the capture with CaptureFailedException. This happens before the
        // counters are raised, so no decrement follows.
        List<ImageAndResult> imageAndResultList = zslImageMatcher.matchSorted(maxImages, 1000);
        if (imageAndResultList == null) {
            captureCallback.onError(new CaptureFailedException());
            return;
        }
        Timber.d("[Photosolid performance] %d images taken from a maximum of %d", imageAndResultList.size(), maxImages);
        Timber.d("[Photosolid performance] Photosolid captures retrieved from the matcher: %d ms", (System.currentTimeMillis() - startTime));

        // Counters are raised only after every early return above. Each later stage lowers its own
        // counter once, through completeCaptureInternal.
        pipelineTracker.incrementCounter(CaptureType.PHOTOSOLID);
        if (photoStore.isDngEnabled()) {
            pipelineTracker.incrementCounter(CaptureType.DNG);
        }

        // The tuning override chooses the reprocess path. Otherwise the matched frames go straight
        // to the merge.
        if (photoStore.state().tuningConfiguration.photosolidOverride) {
            reprocessImages(imageAndResultList, captureInfo, photosolidConfig);
        } else {
            scheduleProcessing(imageAndResultList, captureInfo, photosolidConfig);
        }

        // The DNG request is sent independently of the Photosolid path. It finishes on its own and
        // lowers the DNG counter when done.
        if(photoStore.isDngEnabled()) {
            captureDng(captureInfo);
        }
    }

    private void dispatchThumbnailError(CaptureInfo captureInfo, Long photosolidThumbnailError) {
        // The timer value passed to this method is not used. Only the capture's generation
        // timestamp is dispatched.
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    /**
     * Reprocesses the zsl images through the camera and processes them once all are back
     * @param imageAndResultList yuvs
     * @param captureInfo metadata
     */
    private void reprocessImages(List<ImageAndResult> imageAndResultList, CaptureInfo captureInfo,
                                 PhotosolidConfig photosolidConfig) {
        // Reprocessing needs a list of exactly maxImages frames. Anything else closes its images
        // and ends the Photosolid stage with an error before any request is sent.
        if (imageAndResultList.size() != maxImages) {
            // These frames will never be queued for reprocessing, so they are closed here to hand
            // the images back.
            imageAndResultList.forEach(PhotosolidSource::closeImage);
            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, false, new IllegalStateException("Expected exactly" + maxImages + " images to create Photosolid"));
            return;
        }

        final long startTime = System.currentTimeMillis();

        // Results stay in list order, so requestList.get(i) in the loop below is built from the
        // same frame as imageAndResultList.get(i).
        List<TotalCaptureResult> results = imageAndResultList.stream()
                .map(PhotosolidSource::getTotalResult)
                .collect(Collectors.toList());

        // Reprocessed frames are sent only to the YUV reader's surface.
        List<Surface> outputSurfaces = Collections.singletonList(photoStore.state().yuvImageReader.getSurface());

        try {
            // Reset before any request is sent, so results from an earlier batch cannot count
            // toward this one.
            capturedCount = 0;
            List<CaptureRequest> requestList = requestFactory.buildRequests(results, outputSurfaces);
            CameraCaptureSession.CaptureCallback callback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    // Each reprocess result is handed to dngImageMatcher as soon as the camera
                    // reports it.
                    dngImageMatcher.addResult(result);

                    // Counting is moved onto the photo controller handler, so capturedCount is
                    // only changed on that one thread.
                    threads.getPhotoControllerHandler().post(() -> onReprocessedImage(captureInfo, startTime, photosolidConfig));
                }

                private void onReprocessedImage(CaptureInfo captureInfo, long startTime, PhotosolidConfig photosolidConfig) {
                    // Example: with maxImages 5, the fifth posted runnable is the first to see
                    // capturedCount == 5 and fetch the frames. The first four only log.
                    capturedCount++;

                    Timber.d("[Photosolid performance] obtained photo %d", capturedCount);

                    if (capturedCount == maxImages) {
                        // The reprocessed frames are fetched again from zslImageMatcher once all
                        // results are in. A null list fails the stage and dispatches the thumbnail
                        // error.
                        List<ImageAndResult> image = zslImageMatcher.matchSorted(maxImages, 1000);

                        if (image == null) {
                            Timber.d("[Photosolid performance] on CaptureFailed");
                            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, false, new CaptureFailedException());
                            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
                        } else {
                            Timber.d("[Photosolid performance] %d images reprocessed from a maximum of %d", image.size(), maxImages);
                            Timber.d("[Photosolid performance] Photosolid captures reprocessed in: %d ms", (System.currentTimeMillis() - startTime));
                            scheduleProcessing(image, captureInfo, photosolidConfig);
                        }
                    }
                }
            };
            for (int i = 0; i < maxImages; i++) {
                // The input image is queued right before its own request, so the writer's queue
                // order matches the order of the capture calls.
                photoStore.state().zslImageWriter.queueInputImage(imageAndResultList.get(i).image);
                sessionStore.state().captureSession.capture(requestList.get(i), callback, threads.getCaptureCallbackHandler());
            }
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            // A failure while building or sending requests ends the Photosolid stage with
            // photosolid false, because the result callback has not been called yet on this path.
            Timber.v(e, "Error reprocessing pictures");
            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, false, new IllegalStateException("Expected exactly" + maxImages + " images to create Photosolid"));
        }
    }

    /**
     * Method-reference helper for the stream in reprocessImages.
     */
    private static TotalCaptureResult getTotalResult(ImageAndResult r) {
        return r.result;
    }

    /**
     * This initiate the photosolid process
     * @param imageAndResultList yuvs
     * @param captureInfo metadata
     * @param photosolidConfig param for the native engine
     */
    private boolean scheduleProcessing(List<ImageAndResult> imageAndResultList,
                                       CaptureInfo captureInfo, PhotosolidConfig photosolidConfig) {
        // Only a list of exactly maxImages frames is merged, on the single scheduler. Any other
        // list closes its images and ends the stage with an error.
        if(imageAndResultList.size() == maxImages) {
            // The merge is started on the single scheduler, so successive captures begin copying
            // frames one after another. The returned flag tells whether processing was scheduled.
            Completable.fromAction(() -> processOnBackground(imageAndResultList, captureInfo, photosolidConfig))
                    .subscribeOn(schedulers.getSingleScheduler())
                    .subscribe();
            return true;
        } else {
            // Frames are closed here because they will not reach processYuvImages, which is the
            // step that closes them.
            if (!imageAndResultList.isEmpty())
                imageAndResultList.forEach(PhotosolidSource::closeImage);
            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, false, new IllegalStateException("Expected exactly" + maxImages + " images to create Photosolid"));
        }
        return false;
    }

    /**
     * Runs on the single scheduler subscribed in scheduleProcessing.
     */
    private void processOnBackground(List<ImageAndResult> imageAndResultList, CaptureInfo captureInfo, PhotosolidConfig region) {
        processYuvImages(imageAndResultList, captureInfo, region);
    }

    private static void closeImage(ImageAndResult i) {
        // Closing hands the camera image back, freeing its slot for new frames.
        i.image.close();
    }

    /**
     * Copies the yuvs into memory blocks, allocates the output buffer and the work buffer of
     * the native engine and runs the merge on the io scheduler.
     * If the merge fails the sharpest yuv is used instead of the merged output.
     * The buffers still referenced are released when the processing finishes.
     * @param imageAndResultList yuvs
     * @param captureInfo metadata
     * @param photosolidConfig param for the native engine
     */
    @SuppressLint("CheckResult")
    private void processYuvImages(List<ImageAndResult> imageAndResultList,
                                  CaptureInfo captureInfo, PhotosolidConfig photosolidConfig) {
        // A Vector, which is synchronized, because blocks are added and removed on the single
        // scheduler, the io scheduler and in doFinally.
        final List<MemoryBlock> toRelease = new Vector<>();
        MemoryBlock[] bufferArray;
        ByteBuffer[] buffers;
        Size size;
        try {
            // The first frame sets the size for every buffer below, so all frames are expected to
            // share its dimensions.
            size = new Size(imageAndResultList.get(0).image.getWidth(), imageAndResultList.get(0).image.getHeight());
            bufferArray = new MemoryBlock[imageAndResultList.size()];
            buffers = new ByteBuffer[imageAndResultList.size()];
            for (int i = 0; i < bufferArray.length; i++) {
                if(imageAndResultList.get(i) != null) {
                    // The copy closes the camera image, so after this loop the frames live only in
                    // pooled memory tracked by toRelease.
                    MemoryBlock bb = BitmapUtils.imageToBufferAndClose(imageAndResultList.get(i).image);
                    ManagedRefUtil.addRef(bb, toRelease);
                    bufferArray[i] = bb;
                    buffers[i] = bb.getUsableBuffer();
                } else {
                    // A null entry leaves its slots in both arrays null and is only logged.
                    Timber.w("Error capturing image %d", i);
                }
            }
        } catch (Exception e) {
            // Blocks copied so far are released. The stage ends with photosolid false because the
            // result callback has not been told anything yet.
            Timber.d(e, "Exception obtaining the yuvs");
            ManagedRefUtil.releaseAll(toRelease);
            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, false, e);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
            return;
        }

        // If another Photosolid capture may start, the caller hears success now while the merge
        // continues. Otherwise the pipeline is marked deferred, and completeCaptureInternal calls
        // the callback once the count drops to zero.
        if (pipelineTracker.isPhotosolidAvailable(!captureInfo.isRearCamera, photoStore.isDngEnabled())) {
            Timber.d("Processing Photosolid, active: %d", pipelineTracker.getPhotosolidCount());
            resultCallback.onSuccess();
        } else {
            pipelineTracker.setDeferred(true);
            Timber.d("Processing Photosolid, LOCK pipeline, active: %d", pipelineTracker.getPhotosolidCount());
        }

        try {
            long startTime = System.currentTimeMillis();
            // Bytes per plane of luma. Adding half of it gives a 4:2:0 YUV frame. Example: 4000 x
            // 3000 gives 12,000,000 + 6,000,000 = 18,000,000 bytes.
            int sizeOutput = size.getWidth() * size.getHeight();

            // This is the memory where photosolid will write the result
            MemoryBlock totalOutput = PoolHolder.getSharedPool().allocate(sizeOutput + (sizeOutput >> 1));
            ManagedRefUtil.addRef(totalOutput, toRelease);

            // This is the memory where photosolid looks for temp data
            int sizeTmp = PhotosolidJniInterface.getBufferSize(size.getWidth(), size.getHeight(), photosolidConfig.getPicturesMerged());
            // The engine's requested size grows by 1 percent before allocation. For example,
            // 10,000,000 bytes becomes 10,100,000.
            MemoryBlock temporalBuffer = PoolHolder.getSharedPool().allocate((int) (sizeTmp * 1.01f));
            ManagedRefUtil.addRef(temporalBuffer, toRelease);

            // The merge runs on the io scheduler. doOnSubscribe dispatches the start action, and
            // doFinally releases whatever toRelease still holds once the success or error handler
            // has returned, or on disposal.
            Single.fromCallable(() -> applyPhotosolidNative(photosolidConfig, temporalBuffer, buffers, totalOutput, size,
                    captureInfo, toRelease, bufferArray))
                    .subscribeOn(schedulers.getIoScheduler())
                    .doOnSubscribe((Consumer<Disposable>) disposable -> notifyProcessingStart(captureInfo, disposable))
                    .doFinally(() -> releaseBuffers(toRelease))
                    .subscribe(finalBuffer -> onMergeFinished(startTime, captureInfo, imageAndResultList, size, toRelease, finalBuffer),
                            error -> onProcessingError(captureInfo, error));
        } catch (Exception ex) {
            // Allocation or subscription failed after the availability check, so photosolid is
            // true here.
            Timber.d(ex, "Exception capturing Photosolid images");
            ManagedRefUtil.releaseAll(toRelease);
            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, true, ex);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        }
    }

    private MemoryBlock applyPhotosolidNative(PhotosolidConfig photosolidConfig,
                                              MemoryBlock temporalBuffer, ByteBuffer[] buffers,
                                              MemoryBlock totalOutput, Size size, CaptureInfo captureInfo,
                                              List<MemoryBlock> toRelease, MemoryBlock[] bufferArray) {
        Timber.d("Taking photosolid picture with region: %s", photosolidConfig.toString());
        int result;
        synchronized (lock) {
            // The engine writes into the output block and may call nativeCallback. A return value
            // of 0 means the merge succeeded.
            result = PhotosolidJniInterface.applyPhotosolid(
                    nativeCallback,
                    temporalBuffer.getUsableBuffer(),
                    buffers,
                    totalOutput.getUsableBuffer(),
                    size.getWidth(),
                    size.getHeight(),
                    photosolidConfig.getPicturesMerged(),
                    photosolidConfig.getBlur(),
                    photosolidConfig.getLumaNoiseReduction(),
                    photosolidConfig.getChromaNoiseReduction(),
                    photosolidConfig.getSharpness(),
                    photosolidConfig.getSharpnessEnhanceThreshold(),
                    photosolidConfig.getGain(),
                    photosolidConfig.getSaturationLevel(),
                    photosolidConfig.getContrast(),
                    photosolidConfig.getGamma(),
                    photosolidConfig.getChromaNoiseReductionIteration(),
                    photosolidConfig.getTexturePreservation(),
                    photosolidConfig.getAutoScaling(),
                    photosolidConfig.getWeakUvnrIteration(),
                    photosolidConfig.getEnhanceScales1(),
                    photosolidConfig.getEnhanceScales2(),
                    photosolidConfig.getGaussBlurSigma(),
                    photosolidConfig.getLumaNoiseReductionTable(),
                    photosolidConfig.getChromaNoiseReductionTable(),
                    photoStore.state().tuningConfiguration.dumpPhotosolidPics);
        }
        // The end action carries success only when the engine returned 0.
        dispatcher.dispatchOnUi(new PhotosolidProcessingEndAction(captureInfo, TransformationType.TRANSFORM, result == 0));
        // The work buffer is dropped as soon as the engine returns, whatever the result.
        ManagedRefUtil.removeRef(temporalBuffer, toRelease);
        // On failure, the merged output and every frame but the sharpest are dropped. Example:
        // with 5 frames and sharpestIndex 2, blocks 0, 1, 3 and 4 are removed and block 2 is
        // returned, still tracked in toRelease.
        if (result != 0) {
            captureInfo.photosolid.setEnabled(false);
            ManagedRefUtil.removeRef(totalOutput, toRelease);
            for (int i = 0; i < bufferArray.length; i++) {
                if (i != sharpestIndex) {
                    ManagedRefUtil.removeRef(bufferArray[i], toRelease);
                    bufferArray[i] = null;
                }
                buffers[i] = null;
            }
            return bufferArray[sharpestIndex];
        } else {
            // On success, all input frames are dropped and only totalOutput stays referenced for
            // the encoding steps.
            for (int i = 0; i < bufferArray.length; i++) {
                ManagedRefUtil.removeRef(bufferArray[i], toRelease);
                bufferArray[i] = null;
                buffers[i] = null;
            }
            return totalOutput;
        }
    }

    private void notifyProcessingStart(CaptureInfo captureInfo, Disposable disposable) {
        // The Disposable is not used. The method only dispatches the TRANSFORM start action.
        dispatcher.dispatchOnUi(new PhotosolidProcessingStartAction(captureInfo, TransformationType.TRANSFORM));
    }

    private void releaseBuffers(List<MemoryBlock> toRelease) {
        // Releases every block still tracked for this capture, including the buffer
        // onMergeFinished worked on.
        ManagedRefUtil.releaseAll(toRelease);

        if (pipelineTracker.getPhotosolidCount() == 0) {
            sharpestIndex = 0;
        }
    }

    private void onMergeFinished(long startTime, CaptureInfo captureInfo, List<ImageAndResult> imageAndResultList, Size size, List<MemoryBlock> toRelease, MemoryBlock finalBuffer) {
        // The merged buffer still has the input frame size. onMergeFinished crops it to the photo
        // size captureInfo asks for.
        Timber.d("[Photosolid performance] Merge of %d images finished in: %d ms", imageCount, (System.currentTimeMillis() - startTime));
        Size photoSize = new Size(captureInfo.photoWidth, captureInfo.photoHeight);
        // Sensor orientation comes from camera "0" for the rear camera and "1" for the front
        // camera.
        int rotation = RotationUtil.getRotationCompensation(!captureInfo.isRearCamera,
                captureInfo.rotation, cameraStore.state().capabilities.get(captureInfo.isRearCamera ? "0" : "1").getSensorOrientation());
        // The first frame's capture result is the metadata attached to the photo.
        TotalCaptureResult captureResult = imageAndResultList.get(0).result;
        try {
            reduceAndRotate(captureResult, size, photoSize, rotation, finalBuffer, captureInfo, toRelease);
            // Reports the Photosolid stage with photosolid true, since the availability check in
            // processYuvImages has already run.
            completeCapture(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, true);
            Timber.d("Freeing Photosolid memory, active: %d", pipelineTracker.getPhotosolidCount());
        } catch (Exception e) {
            Timber.d(e, "Error encoding the photosolid to jpeg");
            // Any failure in cropping, rotating, encoding or mirroring ends the stage with an
            // error and a thumbnail error.
            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, true, e);
            dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
        }
        Timber.d("[Photosolid performance] Photosolid finished in: %d ms", (System.currentTimeMillis() - startTime));
    }

    private void onProcessingError(CaptureInfo captureInfo, Throwable ex) {
        Timber.d(ex, "Error applying the photosolid");
        // Reached when applyPhotosolidNative throws on the io scheduler. The blocks are still
        // released by doFinally.
        completeCaptureWithError(captureInfo.isRearCamera, CaptureType.PHOTOSOLID, true, ex);
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    /**
     * 1) reduce the image to the photo size
     * 2) rotate the image
     * 3) encode the YUV to Jpeg
     * 4) release the YUV image
     * 5) apply the mirror if the mirror mode is enabled
     * 6) dispatch PhotoAvailableAction
     * @param captureResult totalCaptureResult
     * @param itemSize size of the merged image
     * @param photoSize size of the final photo
     * @param rotation int to rotate the image
     * @param bb memoryBlock
     * @param captureInfo metadata
     * @param toRelease list of memoryBlock
     */
    private void reduceAndRotate(TotalCaptureResult captureResult, Size itemSize, Size photoSize, int rotation, MemoryBlock bb, CaptureInfo captureInfo, List<MemoryBlock> toRelease) {
        //The processed images are YUV, we encode them to jpg
        long timeStampReduction = System.currentTimeMillis();
        // Quality comes from the current settings, not from captureInfo.
        int jpegQuality = settingsStore.getValueOf(Settings.JpegQuality.class).getQuality();
        int width = photoSize.getWidth();
        int height = photoSize.getHeight();
        MemoryBlock reducedBuffer = bb;
        dispatcher.dispatchOnUi(new PhotosolidProcessingStartAction(captureInfo, TransformationType.REDUCE));
        // A null result means no crop was made. The merged buffer is kept, and REDUCE ends with
        // false.
        MemoryBlock tempBuffer = BitmapUtils.cropBuffer(reducedBuffer, itemSize.getWidth(), itemSize.getHeight(), width, height);
        if (tempBuffer != null) {
            ManagedRefUtil.addRef(tempBuffer, toRelease);
            // The new block is registered before the old one is dropped, so toRelease always holds
            // the buffer in use.
            ManagedRefUtil.removeRef(reducedBuffer, toRelease);
            reducedBuffer = tempBuffer;
            dispatcher.dispatchOnUi(new PhotosolidProcessingEndAction(captureInfo, TransformationType.REDUCE, true));
        } else {
            dispatcher.dispatchOnUi(new PhotosolidProcessingEndAction(captureInfo, TransformationType.REDUCE, false));
        }

        Timber.d("[Photosolid performance] Yuv reduced in: %d ms", (System.currentTimeMillis() - timeStampReduction));

        long timeStampRotation = System.currentTimeMillis();
        Timber.d("[Photosolid performance] Rotation compensation: %d ", rotation);
        Timber.d("[Photosolid performance] Image size (width x height): %d x %d", width, height);
        // The ROTATE start action is dispatched only for a nonzero rotation, while an end action
        // follows in either case.
        if (rotation != 0) {
            dispatcher.dispatchOnUi(new PhotosolidProcessingStartAction(captureInfo, TransformationType.ROTATE));
        }
        // width and height are the photo size, so the rotation works on the cropped dimensions.
        MemoryBlock rotatedBuffer = BitmapUtils.rotateBuffer(reducedBuffer, width, height, rotation);
        if (rotatedBuffer != null) {
            ManagedRefUtil.addRef(rotatedBuffer, toRelease);
            ManagedRefUtil.removeRef(reducedBuffer, toRelease);
            reducedBuffer = rotatedBuffer;
            dispatcher.dispatchOnUi(new PhotosolidProcessingEndAction(captureInfo, TransformationType.ROTATE, true));
        } else {
            dispatcher.dispatchOnUi(new PhotosolidProcessingEndAction(captureInfo, TransformationType.ROTATE, false));
        }
        Timber.d("[Photosolid performance] Yuv rotated in: %d ms", (System.currentTimeMillis() - timeStampRotation));

        long timeStampJpegEncode = System.currentTimeMillis();
        // Dimensions after the rotation, from getSwappedSize, are what the encoder receives.
        Size swappedSize = BitmapUtils.getSwappedSize(rotation, width, height);
        dispatcher.dispatchOnUi(new PhotosolidProcessingStartAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG));
        MemoryBlock bb2 = BitmapUtils.encodeJpegBuffer(reducedBuffer, swappedSize.getWidth(), swappedSize.getHeight(), jpegQuality);
        // The JPEG block is not added to toRelease. Its own retain is what keeps it alive after
        // releaseBuffers runs.
        bb2.retain();
        dispatcher.dispatchOnUi(new PhotosolidProcessingEndAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG, true));
        Timber.d("[Photosolid performance] Yuv to Jpeg encoded in: %d ms", (System.currentTimeMillis() - timeStampJpegEncode));

        // After encoding, the YUV block is no longer needed and its reference is dropped.
        ManagedRefUtil.removeRef(reducedBuffer, toRelease);
        MemoryBlock finalBb = mirrorIfEnabled(bb2, captureInfo);

        // The PhotoData size is the photo size before any rotation swap.
        Size size = new Size(width, height);
        PhotoData photoData = new PhotoData(finalBb, size, captureResult, OutputFormat.YUV, captureInfo);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));
    }

    /**
     * Keeps only the RAW_SENSOR images, used for the dng
     */
    private List<ImageAndResult> filterRawImages(List<ImageAndResult> imageAndResultList) {
        try {
            // Frames whose format is not RAW_SENSOR are left out of the result.
            return imageAndResultList.stream().filter(PhotosolidSource::isRawFormat)
                    .collect(Collectors.toList());
        } catch (IllegalStateException e) {
            // An IllegalStateException while reading formats yields an empty list, which the DNG
            // callback treats as a failed capture.
            Timber.d(e, "Error retrieving the raw images");
            return new ArrayList<>();
        }
    }

    private static boolean isRawFormat(ImageAndResult r) {
        // Used as the stream filter in filterRawImages.
        return ImageFormat.RAW_SENSOR == r.image.getFormat();
    }

    /**
     * If the mirrorMode is enabled and it's a front camera the jpeg is mirrored.
     * @param jpgBuffer the jpeg
     * @param captureInfo metadata
     * @return a bytebuffer with the job done or without it depending on the value of the mirrorMode
     */
    private MemoryBlock mirrorIfEnabled(MemoryBlock jpgBuffer, CaptureInfo captureInfo) {
        // Mirroring applies only to the front camera with the setting on. The flag is passed to
        // mirror either way, using captureInfo's JPEG quality.
        boolean mirrorEnabled = settingsStore.state().getValueOf(Settings.MirrorMode.class) && !captureInfo.isRearCamera;
        if (mirrorEnabled) {
            dispatcher.dispatchOnUi(new PhotosolidProcessingStartAction(captureInfo, TransformationType.MIRROR));
        }
        return mirror(jpgBuffer, captureInfo.jpegQuality, mirrorEnabled);
    }

    /**
     * Take an dng picture and send it to the image matcher
     * @param captureInfo for metadata
     */
    private void captureDng(CaptureInfo captureInfo) {
        try {
            // Only the first builder is used, with the JPEG reader's surface removed before the
            // request is built.
            List<CaptureRequest.Builder> builders = dngRequestFactory.buildRequests();
            builders.get(0).removeTarget(photoStore.state().jpegImageReader.getSurface());
            CaptureRequest request = CaptureRequests.buildRequests(builders).get(0);
            sessionStore.state().captureSession.capture(request, new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // Each result is added before matching, so matchImages can pair it with its
                    // raw image.
                    dngImageMatcher.addResult(result);
                    List<ImageAndResult> images = dngImageMatcher.matchImages(1, 1000);
                    if (images != null) {
                        List<ImageAndResult> rawImages = filterRawImages(images);
                        // If no raw frame came back, the images are closed and the DNG stage ends
                        // with an error.
                        if (!rawImages.isEmpty()) {
                            processDngAsync(rawImages.get(0), captureInfo);
                        } else {
                            // Images without a raw frame are closed here, since no encoder will
                            // take them.
                            images.forEach(PhotosolidSource::closeImage);
                            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.DNG, false, new CaptureFailedException());
                        }
                    } else {
                        completeCaptureWithError(captureInfo.isRearCamera, CaptureType.DNG, false, new CaptureFailedException());
                    }
                }
            }, threads.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            // A failure to send the request ends only the DNG stage. The Photosolid stage is not
            // affected.
            Timber.d(e, "Cannot take dng, capture error!");
            completeCaptureWithError(captureInfo.isRearCamera, CaptureType.DNG, false, e);
        }
    }

    @SuppressLint("CheckResult")
    private void processDngAsync(ImageAndResult imageAndResult, CaptureInfo captureInfo) {
        // The DNG is encoded on the single scheduler, the same one that starts the Photosolid
        // merges.
        Completable.fromAction(() -> encodeDng(imageAndResult, captureInfo))
                .subscribeOn(schedulers.getSingleScheduler())
                .subscribe();
    }

    private void encodeDng(ImageAndResult rawImg, CaptureInfo captureInfo) {
        Size imageSize = new Size(rawImg.image.getWidth(), rawImg.image.getHeight());
        MemoryBlock randomBuffer = BitmapUtils.imageToDngBuffer(rawImg.image);
        // The block is retained because no toRelease list tracks it.
        randomBuffer.retain();
        // The DNG stage is completed before its photo is dispatched.
        completeCapture(captureInfo.isRearCamera, CaptureType.DNG, false);
        PhotoData photoData = new PhotoData(randomBuffer, imageSize, rawImg.result, OutputFormat.DNG, captureInfo);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));
    }

    /**
     * Frees the dng image matcher
     */
    @Override
    public void release() {
        // Only the DNG matcher is cleared. zslImageMatcher is left untouched.
        dngImageMatcher.clear();
    }

    @Override
    public void stop() {
        // Both counters are lowered, whether or not DNG was enabled for the capture.
        pipelineTracker.decrementCounter(CaptureType.PHOTOSOLID);
        pipelineTracker.decrementCounter(CaptureType.DNG);
    }

    private void completeCapture(boolean isRearCamera,
                                 CaptureType captureType,
                                 boolean photosolid) {
        // Success path, with no error to pass on.
        completeCaptureInternal(isRearCamera, captureType, true, photosolid, null);
    }

    private void completeCaptureWithError(boolean isRearCamera,
                                          CaptureType captureType,
                                          boolean photosolid,
                                          Throwable error) {
        // Failure path. The error reaches the callback only if completeCaptureInternal decides to
        // call it.
        completeCaptureInternal(isRearCamera, captureType, false, photosolid, error);
    }

    private void completeCaptureInternal(boolean isRearCamera,
                                         CaptureType captureType,
                                         boolean success,
                                         boolean photosolid,
                                         Throwable error) {
        // The callback is called only when no Photosolid capture remains counted, the stage is a
        // non-Photosolid one or the pipeline is deferred, and the tracker allows a new capture.
        // Calls passing true come after processYuvImages has already answered the callback or
        // marked the pipeline deferred.
        pipelineTracker.decrementCounter(captureType);
        // Example: a finished Photosolid stage with the count at 0 and no deferral does nothing
        // here, because processYuvImages already called onSuccess.
        if (pipelineTracker.getPhotosolidCount() == 0 && (pipelineTracker.isDeferred() || !photosolid)) {
            if (pipelineTracker.isPhotosolidAvailable(!isRearCamera, photoStore.isDngEnabled())) {
                if (pipelineTracker.isDeferred()) {
                    Timber.d("Free the pipeline after being locked for reaching the max concurrent");
                    // Clearing the flag means later completions of non-Photosolid stages are the
                    // only ones that can call the callback again.
                    pipelineTracker.setDeferred(false);
                }
                if (success) {
                    resultCallback.onSuccess();
                } else {
                    resultCallback.onError(error);
                }
            } else {
                Timber.v("Capture complete not called, there are still captures on the queue");
            }
        } else if (pipelineTracker.getPhotosolidCount() != 0) {
            Timber.v("Capture complete not called, there are still captures on the queue");
        }
    }
}
