/*
 * Produces a multi-frame merged photo on the auxiliary camera path. capture reads the ISO of a
 * frame peeked from the zero-shutter-lag matcher, picks a tuning region from it, takes that
 * region's number of buffered frames and hands them to a native merge on background schedulers.
 * The merged YUV, or the sharpest single frame when the native call fails, is cropped, rotated and
 * JPEG-encoded, then dispatched as a PhotoAvailableAction. When DNG is enabled, a separate raw
 * capture runs alongside and is dispatched as its own photo. Pipeline counters go up per capture
 * type before work starts and down in finishCapture, which decides when the caller's callback
 * fires.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import io.reactivex.Single;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.CaptureFailedException;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo;
import com.bq.camera3.camera.hardware.session.output.photo.ImageAndResult;
import com.bq.camera3.camera.hardware.session.output.photo.ManagedRefUtil;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureRequests;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat;
import com.bq.camera3.camera.hardware.session.output.photo.jpeg.CaptureRequestFactory;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidConfig;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidJniInterface;
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidNativeCallback;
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
import timber.log.Timber;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Per-capture state lives in instance fields (captureCallback, maxImageCount, frameCount,
 * sharpestIndex), so each call to capture overwrites the values the previous call stored.
 */
public class AuxPhotosolidOutput implements PhotoCaptureSession {

    private final Dispatcher dispatcher;
    private final PhotoStore photoStore;
    private final AuxCameraStore auxCameraStore;
    private final SettingsStore settingsStore;
    private final CameraStore cameraStore;
    private final CaptureRequestFactory requestBuilder;
    private final SessionStore sessionStore;
    private final PipelineController pipeline;
    /**
     * Pairs raw images with their capture results for the DNG path. captureDng's completion
     * callback adds results to it, and release clears it.
     */
    private final ImageMatcher dngImageMatcher;
    /**
     * Source of already buffered frames: capture reads the ISO from the result of peekMatch, then
     * takes maxImageCount frames from it with matchSorted.
     */
    private final ImageMatcher zslImageMatcher;
    private final SchedulerProvider schedulers;
    private final HandlerProvider handlers;

    /**
     * Handed to the native merge so it can report the sharpest frame index back into this
     * instance.
     */
    private PhotosolidNativeCallback nativeCallback;

    /**
     * Index into the frame array that is kept when the native merge fails. releaseImages resets it
     * to 0 only when no Photosolid capture is still counted by the pipeline.
     */
    private int sharpestIndex = 0;
    /**
     * Number of frames requested from the matcher, taken from config.getNumImages().
     * tryProcessImages proceeds only when exactly this many frames come back.
     */
    private int maxImageCount;
    /**
     * Taken from config.getPicturesMerged(). It is passed to the native merge and also sizes the
     * native output buffer through getBufferSize.
     */
    private int frameCount;
    /**
     * Kept so that finishCapture, which runs later on scheduler or handler threads, can report
     * success or error to the caller of capture.
     */
    private PhotoCaptureSession.CaptureCallback captureCallback;

    /**
     * Serializes the native merge calls made through this instance, so two background merges never
     * run the JNI call at the same time.
     */
    private final Object lock = new Object();

    AuxPhotosolidOutput(Dispatcher dispatcher,
                        CameraStore cameraStore,
                        PhotoStore photoStore,
                        AuxCameraStore auxCameraStore,
                        SettingsStore settingsStore,
                        CaptureRequestFactory requestBuilder,
                        SessionStore sessionStore,
                        PipelineController pipeline,
                        ImageMatcher dngImageMatcher,
                        ImageMatcher zslImageMatcher,
                        SchedulerProvider schedulers,
                        HandlerProvider handlers) {
        this.dispatcher = dispatcher;
        this.photoStore = photoStore;
        this.auxCameraStore = auxCameraStore;
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.requestBuilder = requestBuilder;
        this.sessionStore = sessionStore;
        this.pipeline = pipeline;
        this.dngImageMatcher = dngImageMatcher;
        this.zslImageMatcher = zslImageMatcher;
        this.schedulers = schedulers;
        this.handlers = handlers;

        // The method reference binds the native callback to this instance, so any index reported
        // during applyPhotosolid lands in sharpestIndex.
        nativeCallback = this::setSharpestIndex;
    }

    /**
     * Called through nativeCallback while the native merge runs. The stored value is read
     * afterwards in applyPhotosolid only if the merge returns a non-zero result.
     */
    private void setSharpestIndex(int index) {
        Timber.v("Sharpest image index for aux camera Photosolid is %d", index);
        sharpestIndex = index;
    }

    @Override
    @SuppressLint("CheckResult")
    public void capture(CaptureCallback callback, CaptureInfo initialInfo) {

        captureCallback = callback;
        long startingTime = System.currentTimeMillis();
        DeviceConfig deviceConfig = DeviceUtils.getDeviceProfile();

        // With no buffered frames, the caller gets the error at once, and a thumbnail error action
        // follows after a one-second timer. No counters have been incremented on this path, so
        // nothing needs decrementing.
        if (zslImageMatcher.isEmpty()) {
            callback.onError(new IllegalStateException(
                    "No image coming from zslImageMatcher, cancel capture"));
            Single.timer(1000L, TimeUnit.MILLISECONDS).subscribe(
                    timeout -> reportTimeout(initialInfo, timeout));
            return;
        }

        // peekMatch reads the frame's result without taking the frame. The ISO, together with the
        // rear/front flag, selects the tuning region that fixes the frame count and every merge
        // parameter.
        int iso = CaptureResultHelper
                .getIso(zslImageMatcher.peekMatch().result);
        PhotosolidConfig config = deviceConfig.sensor.getTuningProfile()
                .selectRegion(iso, initialInfo.isRearCamera, true);
        // Marks this capture as Photosolid and stores the chosen region. applyPhotosolid switches
        // enabled back to false if the native merge fails and a single frame is kept instead.
        initialInfo.photosolid.setEnabled(true);
        initialInfo.photosolid.setResult(config);

        Timber.v("Aux camera Photosolid region for ISO %d: %s", iso,
                config);
        maxImageCount = config.getNumImages();
        frameCount = config.getPicturesMerged();

        // Asks for up to maxImageCount frames, sorted, with 1000 as the wait argument. A null
        // return fails the caller immediately, before any counter is incremented.
        List<ImageAndResult> imageAndResultList = zslImageMatcher
                .matchSorted(maxImageCount, 1000);

        if (imageAndResultList == null) {
            callback.onError(new CaptureFailedException());
            return;
        }
        Timber.d(
                "[Aux camera Photosolid performance] %d images taken from a maximum of %d",
                imageAndResultList.size(), maxImageCount);

        Timber.d(
                "[Aux camera Photosolid performance] Photosolid captures retrieved from the matcher: %d ms",
                System.currentTimeMillis() - startingTime);

        // Counters go up before any asynchronous work starts, so that each later finishCapture
        // decrement has a matching increment. The DNG counter is raised only when DNG output is
        // enabled.
        pipeline.incrementCounter(CaptureType.PHOTOSOLID);
        if (photoStore.isDngEnabled()) {
            pipeline.incrementCounter(CaptureType.DNG);
        }

        // The boolean result is ignored here. Processing continues on a scheduler, so the DNG
        // request below is issued while the merge is still queued or running.
        tryProcessImages(imageAndResultList, initialInfo, config);

        if (photoStore.isDngEnabled()) {
            captureDng(initialInfo);
        }
    }

    private void reportTimeout(CaptureInfo initialInfo, Long timeout) {
        dispatcher
                .dispatchOnUi(new ThumbnailImageErrorAction(initialInfo.generationTimestamp));
    }

    /**
     * Only an exact frame count proceeds. For example, if the region asks for 6 frames and the
     * matcher returns 5, all five images are closed and PHOTOSOLID completes with an error using
     * isYuv false. With exactly 6, processing is scheduled on the single scheduler and true is
     * returned.
     */
    private boolean tryProcessImages(List<ImageAndResult> imageAndResultList, CaptureInfo initialInfo,
                                     PhotosolidConfig config) {
        if (imageAndResultList.size() == maxImageCount) {
            io.reactivex.Completable.fromAction(() -> {
                processInBackground(imageAndResultList, initialInfo, config);
            }).subscribeOn(schedulers.getSingleScheduler()).subscribe();
            return true;
        } else if (imageAndResultList.size() != maxImageCount) {
            if (!imageAndResultList.isEmpty()) {
                // These images will never be copied, so they are closed here to give their buffers
                // back to the image source.
                imageAndResultList.forEach(AuxPhotosolidOutput::closeImage);
            }
            completeCaptureWithError(initialInfo.isRearCamera, CaptureType.PHOTOSOLID, false, new IllegalStateException(
                    "Expected exactly" + maxImageCount + " images to create aux camera Photosolid"));
            return false;
        }
        return false;
    }

    private void processInBackground(List<ImageAndResult> imageAndResultList, CaptureInfo initialInfo,
                                     PhotosolidConfig config) {
        processImages(imageAndResultList, initialInfo, config);
    }

    private static void closeImage(ImageAndResult imageAndResult) {
        imageAndResult.image.close();
    }

    /**
     * Runs in two phases. First, every frame is copied into a pooled MemoryBlock and its Image is
     * closed. Then the output blocks are allocated and the merge starts on the io scheduler. Every
     * block goes into refs, so any failure path can release all of them with a single releaseAll.
     */
    @SuppressLint("CheckResult")
    private void processImages(List<ImageAndResult> imageAndResultList, CaptureInfo initialInfo, PhotosolidConfig config) {
        // A synchronized list, because refs is changed on the io scheduler inside applyPhotosolid
        // and again by the subscriber and doFinally.
        List<MemoryBlock> refs = new Vector<>();
        Size imageSize;
        MemoryBlock[] memoryBlocks;
        ByteBuffer[] buffers;
        try {
            // The first frame's dimensions are used for all frames: the native call and the output
            // buffers receive a single width and height.
            imageSize = new Size(imageAndResultList.get(0).image.getWidth(),
                    imageAndResultList.get(0).image.getHeight());
            memoryBlocks = new MemoryBlock[imageAndResultList.size()];
            buffers = new ByteBuffer[imageAndResultList.size()];
            // The loop is bounded by maxImageCount, which equals the list size here because
            // tryProcessImages checked it before scheduling this work.
            for (int i = 0; i < maxImageCount; i++) {
                if (imageAndResultList.get(i) != null) {
                    // Copies the frame and closes the Image, so the camera buffer is freed before
                    // the merge. The block is registered in refs before it is stored in the
                    // arrays.
                    MemoryBlock buffer = BitmapUtils
                            .imageToBufferAndClose(imageAndResultList.get(i).image);
                    ManagedRefUtil.addRef(buffer, refs);
                    memoryBlocks[i] = buffer;
                    buffers[i] = buffer.getUsableBuffer();
                } else {
                    // A null entry leaves both memoryBlocks[i] and buffers[i] null.
                    Timber.w("Error capturing image %d", i);
                }
            }
        } catch (Exception e) {
            // Releases only the blocks copied so far, then completes PHOTOSOLID with isYuv false
            // and tells the UI that the thumbnail failed.
            Timber.d(e, "Exception obtaining the yuv images");
            ManagedRefUtil.releaseAll(refs);
            completeCaptureWithError(initialInfo.isRearCamera, CaptureType.PHOTOSOLID, false, e);
            dispatcher.dispatchOnUi(
                    new ThumbnailImageErrorAction(initialInfo.generationTimestamp));
            return;
        }

        // If the pipeline has room for another Photosolid capture for this camera and DNG setting,
        // onSuccess fires now so a new capture can begin while this one merges. Otherwise the
        // pipeline is marked deferred, and finishCapture fires the callback once the Photosolid
        // count reaches zero.
        if (pipeline.isPhotosolidAvailable(!initialInfo.isRearCamera, photoStore.isDngEnabled())) {
            Timber
                    .d("Processing aux camera Photosolid, active: %d", pipeline.getPhotosolidCount());
            captureCallback.onSuccess();
        } else {
            pipeline.setDeferred(true);
            Timber.d(
                    "Processing aux camera Photosolid, LOCK pipeline, active: %d", pipeline.getPhotosolidCount());
        }

        try {
            // The requested photo size. encodeYuv later crops to whichever of this and the frame
            // size has the smaller area.
            Size finalSize = new Size(initialInfo.photoWidth, initialInfo.photoHeight);

            // Sensor orientation comes from camera id "0" for the rear camera and "1" otherwise,
            // while the function receives the front-facing flag as !isRearCamera.
            int rotationCompensation = RotationUtil.getRotationCompensation(
                    !initialInfo.isRearCamera,
                    initialInfo.rotation,
                    cameraStore.state().capabilities.get(initialInfo.isRearCamera ? "0" : "1")
                            .getSensorOrientation());

            long timeBefore = System.currentTimeMillis();

            // YUV 4:2:0 output buffer for the merged image
            int size = imageSize.getWidth() * imageSize.getHeight();
            // One luma byte per pixel plus half as many chroma bytes. For example, 4000x3000 gives
            // 12,000,000 + 6,000,000 = 18,000,000 bytes.
            MemoryBlock yuvBlock = PoolHolder.getSharedPool()
                    .allocate(size + (size >> 1));
            ManagedRefUtil.addRef(yuvBlock, refs);
            // Scratch buffer for the native merge, sized by the JNI helper from the dimensions and
            // frameCount. applyPhotosolid drops it from refs right after the call.
            MemoryBlock photosolidOutputBlock = PoolHolder.getSharedPool()
                    .allocate(PhotosolidJniInterface
                            .getBufferSize(imageSize.getWidth(), imageSize.getHeight(), frameCount));
            ManagedRefUtil.addRef(photosolidOutputBlock, refs);
            // The merge runs on the io scheduler, and the start action is dispatched on subscribe.
            // In RxJava 2, doFinally runs after the downstream success or error consumer returns,
            // so the blocks still in refs stay valid through finishMerge and are released
            // afterwards by releaseImages.
            Single.fromCallable(
                    () -> applyPhotosolid(config, photosolidOutputBlock, buffers, yuvBlock,
                            imageSize,
                            refs, initialInfo, memoryBlocks))
                    .subscribeOn(schedulers.getIoScheduler())
                    .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) (disposable) -> notifyProcessingStart(initialInfo, disposable))
                    .doFinally(() -> releaseImages(refs))
                    .subscribe((yuvBlock2) -> finishMerge(timeBefore, imageAndResultList, imageSize, finalSize, rotationCompensation,
                            initialInfo, refs, yuvBlock2), (throwable) -> reportPhotosolidError(initialInfo,
                            throwable));
        } catch (Exception e) {
            // Unlike the copy phase, failures here complete with isYuv true, which changes how
            // finishCapture decides whether to call back.
            Timber.d(e, "Exception capturing Photosolid images");
            ManagedRefUtil.releaseAll(refs);
            completeCaptureWithError(initialInfo.isRearCamera, CaptureType.PHOTOSOLID, true, e);
            dispatcher.dispatchOnUi(
                    new ThumbnailImageErrorAction(initialInfo.generationTimestamp));
        }
    }

    /**
     * Runs the native merge with every tuning value from the region and returns the block that
     * holds the final YUV: yuvBlock when the result is 0, otherwise the sharpest input frame.
     */
    private MemoryBlock applyPhotosolid(PhotosolidConfig config, MemoryBlock photosolidOutputBlock, ByteBuffer[] buffers,
                                        MemoryBlock yuvBlock, Size imageSize, List<MemoryBlock> refs, CaptureInfo initialInfo,
                                        MemoryBlock[] memoryBlocks) {
        int result;
        Timber.d("Taking aux camera Photosolid picture with region: %s", config.toString());
        synchronized (lock) {
            result = PhotosolidJniInterface
                    .applyPhotosolid(
                            nativeCallback,
                            photosolidOutputBlock
                                    .getUsableBuffer(),
                            buffers,
                            yuvBlock
                                    .getUsableBuffer(),
                            imageSize
                                    .getWidth(),
                            imageSize
                                    .getHeight(),
                            frameCount,
                            config
                                    .getBlur(),
                            config
                                    .getLumaNoiseReduction(),
                            config
                                    .getChromaNoiseReduction(),
                            config
                                    .getSharpness(),
                            config
                                    .getSharpnessEnhanceThreshold(),
                            config
                                    .getGain(),
                            config
                                    .getSaturationLevel(),
                            config
                                    .getContrast(),
                            config
                                    .getGamma(),
                            config
                                    .getChromaNoiseReductionIteration(),
                            config
                                    .getTexturePreservation(),
                            config
                                    .getAutoScaling(),
                            config
                                    .getWeakUvnrIteration(),
                            config
                                    .getEnhanceScales1(),
                            config
                                    .getEnhanceScales2(),
                            config
                                    .getGaussBlurSigma(),
                            config
                                    .getLumaNoiseReductionTable(),
                            config
                                    .getChromaNoiseReductionTable(),
                            photoStore
                                    .state().tuningConfiguration.dumpPhotosolidPics);
        }
        // The native output block is only scratch space, so it leaves refs as soon as the call
        // returns, whatever the result.
        ManagedRefUtil
                .removeRef(photosolidOutputBlock, refs);
        dispatcher.dispatchOnUi(new PhotosolidProcessingEndAction(initialInfo,
                TransformationType.TRANSFORM, result == 0));
        // On failure, yuvBlock and every frame except the sharpest leave refs. For example, with 5
        // frames and sharpestIndex 2, blocks 0, 1, 3 and 4 are removed and block 2 is returned. It
        // stays in refs until doFinally releases it after encoding.
        if (result != 0) {
            //photosolid failed, keep the sharpest image
            initialInfo.photosolid.setEnabled(false);
            ManagedRefUtil.removeRef(yuvBlock,
                    refs);
            for (int i = 0; i < memoryBlocks.length; i++) {
                if (i != sharpestIndex) {
                    //release not used image to avoid waste of memory
                    ManagedRefUtil
                            .removeRef(memoryBlocks[i],
                                    refs);
                    memoryBlocks[i] = null;
                }
                //clear the buffers
                buffers[i] = null;
            }
            return memoryBlocks[sharpestIndex];
        } else {
            // On success, every input frame leaves refs, so yuvBlock is the only remaining block
            // besides any added later by encodeYuv.
            for (int i = 0; i < memoryBlocks.length; i++) {
                //release all blocks and buffers
                ManagedRefUtil.removeRef(memoryBlocks[i],
                        refs);
                memoryBlocks[i] = null;
                buffers[i] = null;
            }
            return yuvBlock;
        }
    }

    /**
     * Dispatches the TRANSFORM start action when the merge subscription begins, pairing with the
     * end action that applyPhotosolid sends.
     */
    private void notifyProcessingStart(CaptureInfo initialInfo, io.reactivex.disposables.Disposable disposable) {
        dispatcher.dispatchOnUi(
                new PhotosolidProcessingStartAction(initialInfo, TransformationType.TRANSFORM));
    }

    /**
     * Releases whatever the encode steps left in refs. sharpestIndex goes back to 0 only when the
     * pipeline counts no Photosolid captures in flight.
     */
    private void releaseImages(List<MemoryBlock> refs) {
        ManagedRefUtil.releaseAll(refs);
        if (pipeline.getPhotosolidCount() == 0) {
            sharpestIndex = 0;
        }
    }

    /**
     * Encodes the merged block using the first frame's capture result as metadata. Success
     * completes PHOTOSOLID with isYuv true. Any exception completes it with an error and tells the
     * UI that the thumbnail failed.
     */
    void finishMerge(long timeBefore, List<ImageAndResult> imageAndResultList, Size imageSize, Size finalSize, int rotationCompensation,
                             CaptureInfo initialInfo, List<MemoryBlock> refs, MemoryBlock yuv) {

        Timber.d("[Aux camera Photosolid performance] Merge of %d images finished in: %d ms",
                frameCount, System.currentTimeMillis() - timeBefore);
        try {
            encodeYuv(imageAndResultList.get(0).result, imageSize, finalSize,
                    rotationCompensation, yuv, initialInfo, refs);
            completeCapture(initialInfo.isRearCamera, CaptureType.PHOTOSOLID, true);
            Timber.d("Freeing aux camera Photosolid memory, active: %d", pipeline.getPhotosolidCount());
        } catch (Exception e) {
            Timber.d(e, "Error encoding the photosolid to jpeg");
            completeCaptureWithError(initialInfo.isRearCamera, CaptureType.PHOTOSOLID, true, e);
            dispatcher.dispatchOnUi(
                    new ThumbnailImageErrorAction(initialInfo.generationTimestamp));
        }

        Timber.d("[Aux camera Photosolid performance] Photosolid finished in: %d ms",
                System.currentTimeMillis() - timeBefore);
    }

    private void reportPhotosolidError(CaptureInfo initialInfo, Throwable throwable) {
        Timber.d(throwable, "Error applying the photosolid");
        completeCaptureWithError(initialInfo.isRearCamera, CaptureType.PHOTOSOLID, true, throwable);
        dispatcher.dispatchOnUi(
                new ThumbnailImageErrorAction(initialInfo.generationTimestamp));
    }

    /**
     * Crops, rotates and JPEG-encodes in order, bracketing each step with start and end actions.
     * Each new block is added to refs before the block it replaces is removed, so doFinally can
     * still free anything left behind if a step throws.
     */
    private void encodeYuv(TotalCaptureResult totalCaptureResult, Size sizeFirstYuv,
                           Size finalSize, int rotationCompensation, MemoryBlock yuvBlock, CaptureInfo initialInfo, List<MemoryBlock> refs) {
        MemoryBlock reducedYuvBlock = yuvBlock;
        long timeBefore = System.currentTimeMillis();
        int jpegQuality = settingsStore.getValueOf(Settings.JpegQuality.class).getQuality();

        // The smaller pixel area wins, and equal areas pick finalSize. For example, a 4000x3000
        // frame (12M) against a 4000x2250 request (9M) crops to 4000x2250.
        Size size = (sizeFirstYuv.getWidth() * sizeFirstYuv.getHeight()) < (finalSize
                .getWidth() * finalSize.getHeight()) ? sizeFirstYuv : finalSize;
        int newWidth = size.getWidth();
        int newHeight = size.getHeight();

        dispatcher
                .dispatchOnUi(
                        new PhotosolidProcessingStartAction(initialInfo, TransformationType.REDUCE));
        // A null result means no crop block was produced: the original block is kept and the
        // REDUCE end action reports false.
        MemoryBlock croppedYuvBlock = BitmapUtils
                .cropBuffer(yuvBlock, sizeFirstYuv.getWidth(), sizeFirstYuv.getHeight(),
                        newWidth, newHeight);
        if (croppedYuvBlock != null) {
            ManagedRefUtil.addRef(croppedYuvBlock, refs);
            ManagedRefUtil.removeRef(yuvBlock, refs);
            reducedYuvBlock = croppedYuvBlock;
            dispatcher.dispatchOnUi(
                    new PhotosolidProcessingEndAction(initialInfo, TransformationType.REDUCE,
                            true));
        } else {
            dispatcher.dispatchOnUi(
                    new PhotosolidProcessingEndAction(initialInfo, TransformationType.REDUCE,
                            false));
        }

        Timber.d("[Aux camera Photosolid performance] Yuv reduced in: %d ms",
                System.currentTimeMillis() - timeBefore);
        timeBefore = System.currentTimeMillis();

        Timber.d("[Aux camera Photosolid performance] Rotation compensation: %d ",
                rotationCompensation);
        Timber.d("[Aux camera Photosolid performance] Image size (width x height): %d x %d",
                newWidth, newHeight);

        // The ROTATE start action is sent only when rotating, while the end action below is always
        // sent, with true or false.
        if (rotationCompensation != 0) {
            dispatcher.dispatchOnUi(
                    new PhotosolidProcessingStartAction(initialInfo, TransformationType.ROTATE));
        }

        if (rotationCompensation != 0) {
            // The rotated block replaces the cropped one in refs, so only one YUV copy stays
            // tracked at a time.
            MemoryBlock rotatedYuvBlock = BitmapUtils
                    .rotateBuffer(reducedYuvBlock, newWidth, newHeight, rotationCompensation);
            ManagedRefUtil.addRef(rotatedYuvBlock, refs);
            ManagedRefUtil.removeRef(reducedYuvBlock, refs);

            reducedYuvBlock = rotatedYuvBlock;
            dispatcher.dispatchOnUi(
                    new PhotosolidProcessingEndAction(initialInfo, TransformationType.ROTATE,
                            true));
        } else {
            dispatcher.dispatchOnUi(
                    new PhotosolidProcessingEndAction(initialInfo, TransformationType.ROTATE,
                            false));
        }

        Timber.d("[Aux camera Photosolid performance] Yuv rotated in: %d ms",
                System.currentTimeMillis() - timeBefore);
        timeBefore = System.currentTimeMillis();

        // The encoder receives the dimensions returned by getSwappedSize for this rotation, while
        // the PhotoData below carries the unrotated newWidth x newHeight.
        Size yuvSwappedSize = BitmapUtils.getSwappedSize(rotationCompensation, size.getWidth(), size.getHeight());

        dispatcher.dispatchOnUi(new PhotosolidProcessingStartAction(initialInfo,
                TransformationType.ENCODE_YUV_TO_JPEG));
        MemoryBlock transformedYuvBlock = BitmapUtils
                .encodeJpegBuffer(reducedYuvBlock, yuvSwappedSize.getWidth(), yuvSwappedSize.getHeight(),
                        jpegQuality);
        // Rewinds so that consumers of the JPEG buffer read from position zero.
        transformedYuvBlock.getUsableBuffer().rewind();
        dispatcher.dispatchOnUi(
                new PhotosolidProcessingEndAction(initialInfo, TransformationType.ENCODE_YUV_TO_JPEG,
                        true));

        Timber.d("[Aux camera Photosolid performance] Yuv to Jpeg encoded in: %d ms",
                System.currentTimeMillis() - timeBefore);

        // The YUV source is released once encoded. The JPEG block was never added to refs, so
        // doFinally's releaseAll leaves it to the PhotoData that takes it.
        ManagedRefUtil.removeRef(reducedYuvBlock, refs);
        PhotoData photoData = new PhotoData(transformedYuvBlock,
                new Size(newWidth, newHeight), totalCaptureResult, OutputFormat.YUV, initialInfo);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));
    }

    /**
     * Keeps only RAW_SENSOR images. An IllegalStateException while reading formats yields an empty
     * list, which captureDng treats as a failed DNG capture.
     */
    private List<ImageAndResult> filterRawImages(List<ImageAndResult> imageAndResultList) {
        List<ImageAndResult> resultList;
        try {
            resultList = imageAndResultList.stream()
                    .filter(AuxPhotosolidOutput::isRawSensorFormat).collect(Collectors.toList());
        } catch (IllegalStateException e) {
            resultList = new ArrayList<>();
            Timber.d(e, "Error retrieving the raw images");
        }
        return resultList;
    }

    private static boolean isRawSensorFormat(ImageAndResult imageAndResult) {
        return ImageFormat.RAW_SENSOR == imageAndResult.image.getFormat();
    }

    /**
     * Issues one extra request for the raw frame. The JPEG reader surface is removed from the
     * first builder, so the frame goes only to that builder's remaining targets. The result is
     * matched on the capture callback handler.
     */
    private void captureDng(CaptureInfo initialInfo) {
        try {
            List<CaptureRequest.Builder> builders = requestBuilder.buildRequests();

            builders.get(0).removeTarget(photoStore.state().jpegImageReader.getSurface());

            CaptureRequest request = CaptureRequests.buildRequests(builders).get(0);
            sessionStore.state().captureSession.
                    capture(request,
                            new CameraCaptureSession.CaptureCallback() {
                                @Override
                                public void onCaptureCompleted(CameraCaptureSession session,
                                                               CaptureRequest request,
                                                               TotalCaptureResult result) {
                                    // The result has to be added before matching, so the matcher
                                    // can pair it with its raw image. matchImages then asks for
                                    // one image with 1000 as the wait argument.
                                    dngImageMatcher.addResult(result);

                                    List<ImageAndResult> rawImages = dngImageMatcher.matchImages(1, 1000);
                                    if (rawImages != null) {
                                        List<ImageAndResult> imageAndResultList = filterRawImages(rawImages);
                                        if (!imageAndResultList.isEmpty()) {
                                            processDngAsync(imageAndResultList.get(0), initialInfo);
                                        } else {
                                            // Images that are not raw are closed here because no
                                            // other path will close them, and the DNG counter
                                            // completes with an error.
                                            rawImages.forEach(AuxPhotosolidOutput::closeImage);
                                            completeCaptureWithError(initialInfo.isRearCamera, CaptureType.DNG, false,
                                                    new CaptureFailedException());
                                        }
                                    } else {
                                        completeCaptureWithError(initialInfo.isRearCamera, CaptureType.DNG, false,
                                                new CaptureFailedException());
                                    }
                                }
                            }, handlers.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException
                | NullPointerException e) {
            Timber.d(e, "Cannot take dng, capture error!");
            completeCaptureWithError(initialInfo.isRearCamera, CaptureType.DNG, false, e);
        }
    }

    /**
     * Moves DNG encoding off the capture callback handler onto the same single scheduler that
     * starts the merge work.
     */
    private void processDngAsync(ImageAndResult imageAndResult, CaptureInfo initialInfo) {
        io.reactivex.Completable.fromAction(() -> encodeDng(imageAndResult, initialInfo))
                .subscribeOn(schedulers.getSingleScheduler()).subscribe();
    }

    /**
     * Converts the raw image to a DNG buffer at the raw image's own size. The DNG counter
     * completes before the photo is dispatched, using isYuv false.
     */
    private void encodeDng(ImageAndResult imageAndResult, CaptureInfo initialInfo) {
        Size finalSize = new Size(imageAndResult.image
                .getWidth(), imageAndResult.image.getHeight());

        MemoryBlock dngBlock = BitmapUtils
                .imageToDngBuffer(imageAndResult.image);

        dngBlock.getUsableBuffer().rewind();

        completeCapture(initialInfo.isRearCamera, CaptureType.DNG, false);
        PhotoData imageData = new PhotoData(dngBlock, finalSize,
                imageAndResult.result, OutputFormat.DNG, initialInfo);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(imageData));
    }

    /**
     * Clears only the DNG matcher; the zero-shutter-lag matcher is left as it is.
     */
    @Override
    public void release() {
        dngImageMatcher.clear();
    }

    /**
     * Decrements each capture type's counter once, whether or not DNG was enabled for the capture.
     */
    @Override
    public void stop() {
        pipeline.decrementCounter(CaptureType.PHOTOSOLID);
        pipeline.decrementCounter(CaptureType.DNG);
    }

    private void completeCapture(boolean mainCameraOnUi, CaptureType captureType, boolean isYuv) {
        finishCapture(mainCameraOnUi, captureType, true, isYuv, null);
    }

    private void completeCaptureWithError(boolean mainCameraOnUi, CaptureType captureType, boolean isYuv, Throwable throwable) {
        finishCapture(mainCameraOnUi, captureType, false, isYuv, throwable);
    }

    /**
     * Callbacks fire only when the decrement leaves no Photosolid capture counted, the pipeline
     * was deferred or the path is not YUV, and isPhotosolidAvailable agrees. For example, after an
     * early onSuccess with no deferral, a YUV merge that finishes does not call back a second
     * time. A deferred pipeline is unlocked here before the callback runs. The mainCameraOnUi
     * argument receives isRearCamera from every caller.
     */
    private void finishCapture(boolean mainCameraOnUi, CaptureType captureType, boolean success, boolean isYuv, Throwable throwable) {
        pipeline.decrementCounter(captureType);

        if (pipeline.getPhotosolidCount() == 0 && (pipeline.isDeferred() || !isYuv)) {
            boolean captureFinished = pipeline.isPhotosolidAvailable(!mainCameraOnUi, photoStore.isDngEnabled());

            if (captureFinished) {
                if (pipeline.isDeferred()) {
                    Timber.d("Free the pipeline after being locked for reaching the max concurrent");
                    pipeline.setDeferred(false);
                }
                if (success) {
                    captureCallback.onSuccess();
                } else {
                    captureCallback.onError(throwable);
                }
            } else {
                Timber.v("Capture complete not called, there are still captures on the queue");
            }
        } else {
            if (pipeline.getPhotosolidCount() != 0) {
                Timber.v("Capture complete not called, there are still captures on the queue");
            }
        }
    }

}
