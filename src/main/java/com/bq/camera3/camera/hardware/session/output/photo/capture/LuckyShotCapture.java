/*
 * On each capture(), a burst of paired frames is drawn from the ZSL matcher and handed to a
 * background scheduler, which crops, rotates and JPEG-encodes the highest-scoring frame. When DNG
 * is enabled, one extra request is also submitted, and its completion is paired with an image by
 * the lucky-shot matcher. Each output raises its PipelineController counter before saving and
 * lowers it in finishCapture, which calls the stored callback's onSuccess once the tracker reports
 * complete. Finished images reach the UI as PhotoAvailableAction dispatches.
 */
package com.bq.camera3.camera.hardware.session.output.photo.capture;

import io.reactivex.Completable;
import timber.log.Timber;

import android.graphics.ImageFormat;
import android.media.Image;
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Keeps the sharpest of a burst taken through the ZSL matcher and, when DNG is enabled, a separate
 * raw frame through the lucky-shot matcher.
 */
public class LuckyShotCapture implements ImageMirroring, PhotoCaptureSession {

    private static final int[] capture = {-1, 0};
    private final CameraStore cameraStore;
    private final PhotoStore photoStore;
    private final SettingsStore settingsStore;
    private final CaptureHandlerDependencies dependencies;
    private final CaptureRequestFactory requestFactory;
    private final SessionStore sessionStore;
    private final ImageMatcher luckyShotMatcher;

    /**
     * Replaced on every capture() call and read later by the DNG listener and by finishCapture, so
     * those always report to the callback from the most recent capture().
     */
    private PhotoCaptureSession.CaptureCallback callback;
    private int maxImageCount;
    private final Object lock = new Object();

    private final Dispatcher dispatcher;
    private final PipelineController captureStateTracker;
    private final HandlerProvider backgroundHandlers;
    private final SchedulerProvider ioScheduler;

    private final ImageMatcher zslImageMatcher;

    LuckyShotCapture(final Dispatcher dispatcher, final CameraStore cameraStore, final PhotoStore photoStore,
                     final SettingsStore settingsStore, final CaptureHandlerDependencies dependencies,
                     final CaptureRequestFactory requestFactory, final SessionStore sessionStore,
                     final PipelineController captureStateTracker, final ImageMatcher luckyShotMatcher,
                     final ImageMatcher zslImageMatcher, final HandlerProvider backgroundHandlers, final SchedulerProvider ioScheduler) {
        this.dispatcher = dispatcher;
        this.photoStore = photoStore;
        this.settingsStore = settingsStore;
        this.cameraStore = cameraStore;
        this.dependencies = dependencies;
        this.requestFactory = requestFactory;
        this.sessionStore = sessionStore;
        this.captureStateTracker = captureStateTracker;
        this.luckyShotMatcher = luckyShotMatcher;
        this.zslImageMatcher = zslImageMatcher;
        this.backgroundHandlers = backgroundHandlers;
        this.ioScheduler = ioScheduler;
    }

    @Override
    public void capture(CaptureCallback callback, CaptureInfo captureInfo) {
        this.callback = callback;
        long startTimeMillis = System.currentTimeMillis();
        // With no ZSL frames buffered, the capture fails at once: onError runs synchronously, a
        // ThumbnailImageErrorAction follows one second later, and the method returns before the
        // DNG branch, so no counter is raised.
        if (this.zslImageMatcher.isEmpty()) {
            callback.onError(new IllegalStateException("No image coming from zslImageMatcher, cancel capture"));
            // Report the thumbnail error after a one second delay
            Single.timer(1000L, TimeUnit.MILLISECONDS).subscribe(unused -> {
                dispatchThumbnailError(captureInfo, unused);
            });
            return;
        }

        // The burst size comes from the tuning configuration's lucky-shot quality. For example, a
        // value of 5 is passed to the matcher as the image count, and the log below compares the
        // returned size with it.
        maxImageCount = photoStore.state().tuningConfiguration.luckyShotConfiguration.quality;
        List<ImageAndResult> zslCaptures = zslImageMatcher.matchImages(maxImageCount, 1000);
        // A null match reports CaptureFailedException but does not return, so the DNG branch below
        // still runs when DNG is enabled.
        if (zslCaptures == null) {
            this.callback.onError(new CaptureFailedException());
        } else {
            Timber.d("[LuckyShot performance] %d images taken from a maximum of %d", zslCaptures.size(), maxImageCount);
            Timber.d("[LuckyShot performance] LuckyShot captures retrieved from the matcher: %d ms",
                        System.currentTimeMillis() - startTimeMillis);
            // The counter is raised here, before the asynchronous save, so the decrement in
            // finishCapture after saving leaves it balanced.
            captureStateTracker.incrementCounter(CaptureType.LUCKY_SHOT);
            // Scoring, cropping, rotating and encoding run on the scheduler returned by
            // getSingleScheduler, so capture() returns without waiting for the save.
            Completable.fromAction(() -> saveSharpest(zslCaptures, captureInfo))
                    .subscribeOn(ioScheduler.getSingleScheduler()).subscribe();
        }

        if (photoStore.isDngEnabled()) {
            captureDng(captureInfo);
        }
    }

    /**
     * The lucky shot is the frame with the most detail (the sum of the luma differences between
     * neighbours); it is cut to the photo size, turned upright and encoded, the others are let go.
     */
    private void saveSharpest(List<ImageAndResult> captures, CaptureInfo info) {
        // An empty list makes Optional.get() throw NoSuchElementException.
        ImageAndResult sharpest = captures.stream()
                .max(Comparator.comparingLong(LuckyShotCapture::sharpness)).get();
        // Every frame except the winner is closed right away, so only one image stays open during
        // encoding.
        captures.stream().filter(capture -> capture != sharpest).forEach(capture -> capture.image.close());
        // The full-frame dimensions are taken from the image before it is converted, because the
        // crop below needs them as its source size.
        int width = sharpest.image.getWidth();
        int height = sharpest.image.getHeight();
        // Sensor orientation is looked up under camera id "0" for the rear camera and "1"
        // otherwise, and the first argument is true for the front camera.
        int rotation = RotationUtil.getRotationCompensation(!info.isRearCamera, info.rotation,
                cameraStore.state().capabilities.get(info.isRearCamera ? "0" : "1").getSensorOrientation());
        // Collects the intermediate blocks so they can all be released together after encoding.
        // Crop and rotate may each return null, in which case the previous buffer is kept and
        // nothing is added.
        List<MemoryBlock> toRelease = new ArrayList<>();
        MemoryBlock yuv = BitmapUtils.imageToBufferAndClose(sharpest.image);
        ManagedRefUtil.addRef(yuv, toRelease);
        MemoryBlock cropped = BitmapUtils.cropBuffer(yuv, width, height, info.photoWidth, info.photoHeight);
        if (cropped != null) {
            ManagedRefUtil.addRef(cropped, toRelease);
            yuv = cropped;
        }
        MemoryBlock upright = BitmapUtils.rotateBuffer(yuv, info.photoWidth, info.photoHeight, rotation);
        if (upright != null) {
            ManagedRefUtil.addRef(upright, toRelease);
            yuv = upright;
        }
        // The encoder gets the size that getSwappedSize reports for the rotation, while the
        // PhotoData below still carries the requested photo width and height.
        Size uprightSize = BitmapUtils.getSwappedSize(rotation, info.photoWidth, info.photoHeight);
        MemoryBlock jpeg = BitmapUtils.encodeJpegBuffer(yuv, uprightSize.getWidth(), uprightSize.getHeight(),
                settingsStore.getValueOf(Settings.JpegQuality.class).getQuality());
        // The JPEG block is retained and is not in toRelease, so it survives releaseAll and is
        // passed on in the PhotoData.
        jpeg.retain();
        ManagedRefUtil.releaseAll(toRelease);
        // finishCapture runs before the photo is dispatched, so onSuccess can fire before
        // PhotoAvailableAction reaches the UI.
        finishCapture(info, CaptureType.LUCKY_SHOT);
        // Mirroring is requested only when the mirror setting is on and the front camera took the
        // shot. It uses the JPEG quality stored in the CaptureInfo, not the quality setting used
        // for encoding.
        dispatcher.dispatchOnUi(new PhotoAvailableAction(new PhotoData(mirror(jpeg, info.jpegQuality,
                settingsStore.getValueOf(Settings.MirrorMode.class) && !info.isRearCamera),
                new Size(info.photoWidth, info.photoHeight), sharpest.result, OutputFormat.YUV, info)));
    }

    /**
     * Reads only every fourth row and starts at x = 1 so the left neighbour always exists. Bytes
     * are masked with 0xff so they read as 0 to 255: neighbours 200 and 10 give 190, where the
     * signed values would give 66. Indexes follow both strides; with rowStride 4032 and
     * pixelStride 1, the sample at y = 4, x = 1 is at 16129 and is compared with 16128.
     */
    private static long sharpness(ImageAndResult capture) {
        Image.Plane luma = capture.image.getPlanes()[0];
        ByteBuffer pixels = luma.getBuffer();
        long sum = 0;
        for (int y = 0; y < capture.image.getHeight(); y += 4) {
            for (int x = 1; x < capture.image.getWidth(); x++) {
                int at = y * luma.getRowStride() + x * luma.getPixelStride();
                sum += Math.abs((pixels.get(at) & 0xff) - (pixels.get(at - luma.getPixelStride()) & 0xff));
            }
        }
        return sum;
    }

    /**
     * The timer tick is ignored, and the error is keyed by the capture's generation timestamp.
     */
    private void dispatchThumbnailError(CaptureInfo captureInfo, Long tick) {
        dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }

    /**
     * Keeps only RAW_SENSOR frames. An IllegalStateException while reading a format, as thrown by
     * a closed Image, is logged and gives an empty list, which the caller handles by closing every
     * matched image.
     */
    private List<ImageAndResult> filterRawImages(final List<ImageAndResult> images) {
        try {
            return images.stream()
                         .filter(imageAndResult -> isRawImage(imageAndResult))
                         .collect(Collectors.toList());
        } catch (IllegalStateException exception) {
            Timber.d(exception, "Error retrieving the raw images");
            return new ArrayList<>();
        }
    }

    private static boolean isRawImage(ImageAndResult imageAndResult) {
        return ImageFormat.RAW_SENSOR == imageAndResult.image.getFormat();
    }


    /**
     * Removes the JPEG reader's surface from the first builder, so the one request submitted does
     * not target that reader. Any of the caught exceptions, whether from building or from
     * submitting, is logged and sent to onError without touching the counters.
     */
    private void captureDng(final CaptureInfo captureInfo) {
        try {
            List<CaptureRequest.Builder> requestBuilders = requestFactory.buildRequests();

            CaptureRequest.Builder dngRequest = requestBuilders.get(0);
            dngRequest.removeTarget(photoStore.state().jpegImageReader.getSurface());

            List<CaptureRequest> requests = CaptureRequests.buildRequests(requestBuilders);

            CameraCaptureSession.CaptureCallback captureListener = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // The result is added to the matcher before matching, so this completion can
                    // be paired with its image.
                    luckyShotMatcher.addResult(result);

                    // Takes a single paired image; only the first RAW_SENSOR one is saved, and
                    // non-raw matches are closed without an error.
                    List<ImageAndResult> imageAndResults = luckyShotMatcher.matchImages(1, 1000);
                    if (imageAndResults == null) {
                        callback.onError(new CaptureFailedException());
                    } else {
                        List<ImageAndResult> rawImages = filterRawImages(imageAndResults);
                        if (rawImages.isEmpty() == false) {
                            // The DNG counter is raised only when a raw frame is found, which
                            // balances the single decrement in saveDngImage.
                            captureStateTracker.incrementCounter(CaptureType.DNG);
                            processDng(rawImages.get(0), captureInfo);
                        } else {
                            imageAndResults.forEach(imageAndResult -> imageAndResult.image.close());
                        }
                    }
                }
            };

            CameraCaptureSession session = sessionStore.state().captureSession;
            // Completion callbacks run on the capture callback handler, not on the thread that
            // called capture().
            session.capture(requests.get(0), captureListener, backgroundHandlers.getCaptureCallbackHandler());
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException | NullPointerException e) {
            Timber.d(e, "Cannot take dng, capture error!");
            callback.onError(e);
        }
    }

    /**
     * Moves DNG conversion off the callback handler, onto the same scheduler getter that the
     * lucky-shot save uses.
     */
    private void processDng(final ImageAndResult imageAndResult, final CaptureInfo info) {
        Completable.fromAction(() -> saveDngImage(imageAndResult, info)).subscribeOn(ioScheduler.getSingleScheduler()).subscribe();
    }

    private void saveDngImage(ImageAndResult imageAndResult, CaptureInfo info) {
        Size size = new Size(imageAndResult.image.getWidth(), imageAndResult.image.getHeight());
        MemoryBlock memoryBlock = BitmapUtils.imageToDngBuffer(imageAndResult.image);

        memoryBlock.retain();
        finishCapture(info, CaptureType.DNG);
        PhotoData photoData = new PhotoData(memoryBlock, size, imageAndResult.result, OutputFormat.DNG, info);
        dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));

    }

    /**
     * Only the lucky-shot matcher is cleared; the ZSL matcher is left as it is.
     */
    @Override
    public void release() {
        luckyShotMatcher.clear();
    }

    /**
     * Lowers the lucky-shot and DNG counters once each, whether or not capture() raised them.
     */
    @Override
    public void stop() {
        captureStateTracker.decrementCounter(CaptureType.LUCKY_SHOT);
        captureStateTracker.decrementCounter(CaptureType.DNG);
    }

    /**
     * Lowers the given counter, then asks the tracker whether the capture is complete. isComplete
     * is passed true only when the rear camera took the shot and DNG is enabled; otherwise this
     * only logs.
     */
    private void finishCapture(CaptureInfo info, CaptureType captureType) {
        captureStateTracker.decrementCounter(captureType);
        if (captureStateTracker.isComplete(info.isRearCamera && photoStore.isDngEnabled())) {
            callback.onSuccess();
        } else {
            Timber.v("Capture complete not called, there are still captures on the queue");
        }
    }

}
