/*
 * Runs an HDR burst capture and turns the frames into JPEG photos, plus an optional DNG from the
 * raw frame. capture() submits the burst, feeds each completed result into the ImageMatcher and
 * counts arrivals on the photo controller handler. Once the configured frame count is reached, the
 * matched JPEGs go to onImagesCaptured, which picks a three-frame native merge or a single-frame
 * fallback. Both paths decode JPEG to YUV on the IO scheduler and track every buffer in a shared
 * reference list that is released in doFinally. They finish in encodeYuvToJpeg, which dispatches a
 * PhotoAvailableAction. Per-stage counters in the PipelineController are raised when matching
 * succeeds and lowered in finishStage, which decides when resultCallback hears about the outcome.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import io.reactivex.Single;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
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
import com.bq.camera3.camera.settings.Settings;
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
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

/**
 * Process and obtains the output of the hdr requests
 */
public class HdrPhotoOutput implements HdrCaptureProcessor {

  private final Dispatcher dispatcher;
  private final SessionStore sessionStore;
  private final CameraStore cameraStore;
  private final HdrRequestBuilder captureConfig;
  private final SettingsStore settingsStore;
  private final PipelineController pipelineLock;
  private final DeviceConfig appConfig;
  private final PhotoStore photoStore;
  private final ImageMatcher imageCollector;
  private final HandlerProvider threadProvider;
  private final SchedulerProvider schedulerProvider;
  /**
   * Replaced on every capture(); every later asynchronous stage, including ones still running from
   * an earlier burst, reports to whichever callback was set last.
   */
  private PhotoCaptureSession.CaptureCallback resultCallback;
  /**
   * Completed captures of the current burst; reset before each burst and only incremented on the
   * photo controller handler.
   */
  private int captureCount = 0;

  /**
   * Serialises calls into the native HDR merge so only one applyHdr runs at a time for this
   * instance.
   */
  private final Object lock = new Object();

  HdrPhotoOutput(final Dispatcher dispatcher,
      final SessionStore sessionStore,
      final CameraStore cameraStore,
      final HdrRequestBuilder captureConfig,
      final SettingsStore settingsStore,
      final PhotoStore photoStore,
      final PipelineController pipelineLock,
      final ImageMatcher collector,
      final HandlerProvider threadProvider,
      final SchedulerProvider schedulerProvider) {
    this.dispatcher = dispatcher;
    this.sessionStore = sessionStore;
    this.cameraStore = cameraStore;
    this.captureConfig = captureConfig;
    this.settingsStore = settingsStore;
    this.pipelineLock = pipelineLock;
    // Taken from the device profile rather than injected; its frame.count decides how many burst
    // frames are expected and when processing starts.
    this.appConfig = DeviceUtils.getDeviceProfile();
    this.photoStore = photoStore;
    this.imageCollector = collector;
    this.threadProvider = threadProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Submits the whole HDR burst at once; all processing happens later in the capture callbacks,
   * and only synchronous submission failures are handled in the catch below.
   */
  @Override public void capture(final PhotoCaptureSession.CaptureCallback callback, final CaptureInfo captureInfo) {
    resultCallback = callback;
    try {
      // The builder's request models are converted into the CaptureRequest list submitted as a
      // single burst.
      final List<CaptureRequest> requests =
          CaptureRequests.buildRequests(captureConfig.buildRequests());

      // Reset before submitting so arrivals are counted from zero for this burst only.
      captureCount = 0;
      ((SessionState) (sessionStore.state())).captureSession.captureBurst(requests, new CameraCaptureSession.CaptureCallback() {
        @Override public void onCaptureCompleted(CameraCaptureSession session,
            CaptureRequest request,
            TotalCaptureResult result) {
          // Results are stored in the matcher, which later pairs them with the images that arrive
          // separately.
          imageCollector.addResult(result);
          // Counting and matching are moved to the photo controller handler so captureCount is
          // only touched on one thread, not on the capture callback thread.
          threadProvider.getPhotoControllerHandler().post(() -> onPhotoCaptured(captureInfo));
        }

        private void onPhotoCaptured(CaptureInfo captureInfo) {
          captureCount++;
          Timber.v("New capture arrived, current number of captures arrived is %d",
              captureCount);

          // With DNG enabled one raw image is expected on top of the JPEG frames; for example
          // frame.count 6 means 7 images to match.
          int expectedImageCount = photoStore.isDngEnabled()
              ? appConfig.frame.count + 1
              : appConfig.frame.count;
          // Processing starts only when arrivals equal frame.count exactly; any later arrival
          // pushes the count past it, so this block runs once per burst.
          if (captureCount == appConfig.frame.count) {
            // A null result means matching failed; no stage counter has been raised yet, so only
            // the callback error and thumbnail error are signalled.
            List<ImageAndResult> imageAndResults = imageCollector.matchImages(expectedImageCount, 1000);
            if(imageAndResults != null) {
              // Counters are raised here so that each later completeStage or failStage decrement
              // has a matching increment; the DNG counter is raised only when a raw frame is
              // expected.
              pipelineLock.incrementCounter(CaptureType.HDR);
              if(photoStore.isDngEnabled()) {
                pipelineLock.incrementCounter(CaptureType.DNG);
              }
              List<ImageAndResult> jpegImages = filterByFormat(imageAndResults, ImageFormat.JPEG);
              // Removing the JPEGs leaves only the non-JPEG images, such as the raw frame, in the
              // list.
              imageAndResults.removeAll(jpegImages);
              onImagesCaptured(jpegImages, captureInfo);
              if(photoStore.isDngEnabled()) {
                List<ImageAndResult> rawImages = filterByFormat(imageAndResults, ImageFormat.RAW_SENSOR);
                if(!rawImages.isEmpty()) {
                  // Only the first raw image is turned into a DNG.
                  processDngAsync(rawImages.get(0), captureInfo);
                } else {
                  // A missing raw frame still lowers the DNG counter, as a non-final stage.
                  failStage(CaptureType.DNG, false, new CaptureFailedException());
                }
              }
            } else {
              resultCallback.onError(new CaptureFailedException());
              dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
            }
            // Dispatched whether matching succeeded or failed, once the burst's frames have
            // arrived.
            dispatcher.dispatchOnUi(new HdrNeededCapturesTakenAction());
          }
        }
      }, threadProvider.getCaptureCallbackHandler());
    } catch (CameraAccessException
        | IllegalStateException
        | IllegalArgumentException
        | SecurityException
        | NullPointerException error) {
      // Submission failed before any counter was raised, so the error, thumbnail error and
      // captures-taken actions are all signalled here directly.
      Timber.d(error, "Cannot take hdr, capture error!");
      resultCallback.onError(error);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
      dispatcher.dispatchOnUi(new HdrNeededCapturesTakenAction());
    }
  }

  /**
   * Returns a new list of the images with the given format. If reading a format throws
   * IllegalStateException, an empty list is returned, which callers treat as no frames of that
   * format.
   */
  private List<ImageAndResult> filterByFormat(List<ImageAndResult> images, int imageFormat) {
    List<ImageAndResult> filtered;
    try {
      filtered = images.stream().filter(image -> matchesFormat(imageFormat, image)).collect(Collectors.toList());
    } catch (IllegalStateException error) {
      Timber.d(error, "Error retrieving the images for the format %s", imageFormat);
      filtered = new ArrayList<>();
    }
    return filtered;
  }

  private static boolean matchesFormat(int imageFormat, ImageAndResult imageAndResult) {
    return imageFormat == imageAndResult.image.getFormat();
  }

  public void onImagesCaptured(List<ImageAndResult> images, CaptureInfo captureInfo) {
    // Three cases: a full set of frame.count JPEGs goes to the HDR merge; none fails the HDR
    // stage; a partial set, for example 4 of 6, falls back to the first frame alone.
    if (images.size() == appConfig.frame.count) {
      HdrPhotoOutput self = this;
      // Runs on the single scheduler, so setup work from consecutive bursts and DNG jobs runs one
      // at a time in submission order.
      Completable.fromAction(() -> self.processHdrInBackground(images, captureInfo))
          .subscribeOn(schedulerProvider.getSingleScheduler())
          .subscribe();
    } else if(images.isEmpty()) {
      IllegalStateException error = new IllegalStateException(
          "Expected " + appConfig.frame.count + " images to create HDR and none was received");
      // Non-final failure: finishStage may deliver the error once the HDR count reaches zero,
      // because no success was reported for this capture.
      failStage(CaptureType.HDR, false, error);
      boolean keepHdr = settingsStore.getValueOf(Settings.KeepHdrCapture.class);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    } else {
      HdrPhotoOutput self = this;
      Completable.fromAction(() -> self.processFallbackInBackground(images, captureInfo))
          .subscribeOn(schedulerProvider.getSingleScheduler())
          .subscribe();
    }
  }

  private void processHdrInBackground(final List<ImageAndResult> images,
      final CaptureInfo captureInfo) {
    processHdr(images, captureInfo);
  }

  private void processFallbackInBackground(final List<ImageAndResult> images,
      final CaptureInfo captureInfo) {
    processFallback(images, captureInfo);
  }

  /**
   * Converts three selected frames to YUV, merges them natively and encodes the result. The
   * caller's callback is released early when the pipeline has room; otherwise it is deferred until
   * finishStage.
   */
  @SuppressLint("CheckResult")
  public void processHdr(final List<ImageAndResult> images, final CaptureInfo captureInfo) {
    Size size;
    List<Single<EncodeResult>> singles;
    List<MemoryBlock> hdrBuffers = new Vector<>();

    try {
      CameraCapabilities cameraCapabilities = cameraStore.getCurrentCapabilities();
      // Without capabilities a sensor orientation of 0 is assumed; the output size is the first
      // frame's size rotated by the capture and sensor rotations.
      int cameraOrientation = cameraCapabilities != null ? cameraCapabilities.getSensorOrientation() : 0;
      Size cameraValuesSize = new Size(images.get(0).image.getWidth(), images.get(0).image.getHeight());
      size = BitmapUtils.getRotatedSize(cameraValuesSize.getWidth(),
          cameraValuesSize.getHeight(), captureInfo.rotation, cameraOrientation);
      singles = new ArrayList<>();

      // Only frames at indices 0, 2 and 5 are converted; they become singles 0 to 2 in that order
      // for the zip below. All other frames are closed at once to return them to the image reader.
      for (int i = 0; i < appConfig.frame.count; i++) {
        if(i == 0 || i == 2 || i == 5) {
          MemoryBlock temporalBuffer = BitmapUtils.imageToJpegBuffer(images.get(i).image);
          // Each temporary JPEG buffer is tracked in hdrBuffers so that any failure path can
          // release everything with one releaseAll.
          ManagedRefUtil.addRef(temporalBuffer, hdrBuffers);
          // Decoding is deferred: it runs on the IO scheduler only when the zip below subscribes.
          Callable<EncodeResult> action = () -> decodeToYuv(temporalBuffer, size, hdrBuffers);
          singles.add(Single.fromCallable(action)
              .subscribeOn(schedulerProvider.getIoScheduler()));
        } else {
          images.get(i).image.close();
        }
      }
    } catch (Exception exception) {
      // Failure before any asynchronous work: tracked buffers are freed and the HDR stage fails as
      // non-final, so the error can still reach the callback.
      Timber.d(exception, "Error obtaining the captured jpeg");
      ManagedRefUtil.releaseAll(hdrBuffers);
      failStage(CaptureType.HDR, false, exception);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
      return;
    }

    // If another HDR can be accepted, the caller is released now and the final stage will not
    // notify again. Otherwise the deferred flag makes finishStage deliver the outcome once the HDR
    // count drops to zero.
    if(pipelineLock.isHdrAvailable(photoStore.isDngEnabled())) {
      Timber.d("Processing HDR, active: %d", pipelineLock.getHdrCount());
      resultCallback.onSuccess();
    } else {
      pipelineLock.setDeferred(true);
      Timber.d("Processing HDR, LOCK pipeline, active: %d", pipelineLock.getHdrCount());
    }
    try {
      HdrPhotoOutput self = this;
      // The three decodes run in parallel and are combined by applyHdrBuffers. doFinally runs
      // after the success or error consumer, so encodeHdrToJpeg still sees live buffers before
      // every tracked reference is released.
      Single.zip(singles.get(0), singles.get(1), singles.get(2), HdrPhotoOutput::applyHdrBuffers)
          .subscribeOn(Schedulers.io())
          .doFinally(() -> releaseHdrBuffers(hdrBuffers))
          .subscribe(buffers -> self.encodeHdrToJpeg(size, hdrBuffers, captureInfo, images, buffers),
              throwable -> self.failStageWithThrowable(captureInfo, throwable));
    } catch (Exception exception) {
      Timber.d(exception, "Error generating the HDR");
      ManagedRefUtil.releaseAll(hdrBuffers);
      failStage(CaptureType.HDR, true, exception);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }
  }

  /**
   * Reports a decode failure as an EncodeResult instead of throwing, so the zip always receives a
   * value. On success the list's JPEG reference is swapped for the YUV one, so doFinally frees the
   * right block.
   */
  private static EncodeResult decodeToYuv(MemoryBlock jpeg, Size size, List<MemoryBlock> references) {
    MemoryBlock yuv = BitmapUtils.decodeJpegBuffer(jpeg, size.getWidth(), size.getHeight());
    if(yuv != null) {
      ManagedRefUtil.addRef(yuv, references);
      ManagedRefUtil.removeRef(jpeg, references);
      return new EncodeResult(yuv, null);
    } else {
      return new EncodeResult(null, new IllegalArgumentException("Decoding to yuv failed"));
    }
  }

  /**
   * The first error in argument order wins. Throwing makes the zip fail, which routes to
   * failStageWithThrowable.
   */
  private static MemoryBlock[] applyHdrBuffers(EncodeResult buffer1,
      EncodeResult buffer2,
      EncodeResult buffer3) throws Exception {
    if(buffer1.getError() != null) {
      throw new Exception(buffer1.getError());
    } else if(buffer2.getError() != null) {
      throw new Exception(buffer2.getError());
    } else if(buffer3.getError() != null) {
      throw new Exception(buffer3.getError());
    }
    return new MemoryBlock[] { buffer1.getImage(), buffer2.getImage(), buffer3.getImage() };
  }

  private static void releaseHdrBuffers(List<MemoryBlock> imageBuffers) {
    ManagedRefUtil.releaseAll(imageBuffers);
  }

  /**
   * Merges the three YUV frames into a newly allocated buffer, then encodes the merged image and,
   * when the merge failed or KeepHdrCapture is set, also the first frame.
   */
  private void encodeHdrToJpeg(final Size size, final List<MemoryBlock> references,
      final CaptureInfo captureInfo, List<ImageAndResult> images, MemoryBlock[] buffers) {
    try {
      ByteBuffer[] byteBuffers = new ByteBuffer[3];
      for(int index = 0; index < buffers.length; ++index) {
        byteBuffers[index] = buffers[index].getUsableBuffer();
      }

      // Allocates 1.5 bytes per pixel for YUV 4:2:0; for example 4000x3000 gives 12,000,000 +
      // 6,000,000 = 18,000,000 bytes. The buffer is tracked so that doFinally frees it if it is
      // never handed on.
      final int numPixels = size.getWidth() * size.getHeight();
      MemoryBlock imageBuffer = PoolHolder.getSharedPool().allocate(numPixels + (numPixels >> 1));
      ManagedRefUtil.addRef(imageBuffer, references);

      int result;

      dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.TRANSFORM));
      synchronized (lock) {
        // The last argument is true only in tuning mode with saveHdrYuvCaptures set; a return
        // value of 0 is treated as success.
        result = HdrJniInterface.applyHdr(byteBuffers, imageBuffer.getUsableBuffer(), size.getWidth(), size.getHeight(),
            photoStore.isTuningModeActive() && ((PhotoState) photoStore.state()).tuningConfiguration.saveHdrYuvCaptures);
      }
      boolean success = result == 0;
      boolean keepHdr = settingsStore.getValueOf(Settings.KeepHdrCapture.class);
      dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.TRANSFORM, success));

      // Drops the ByteBuffer views before the underlying blocks lose their references below.
      for(int index = 0; index < byteBuffers.length; ++index) {
        byteBuffers[index] = null;
      }
      MemoryBlock yuvMemoryBlock;
      // Merge succeeded and originals are not kept: all three inputs are released and only the
      // merged buffer goes on.
      if(success && !keepHdr) {
        // Use HDR image and drop the others
        for (int index = 0; index < buffers.length; ++index) {
          ManagedRefUtil.removeRef(buffers[index], references);
          buffers[index] = null;
        }
        yuvMemoryBlock = imageBuffer;
      } else {
        // Keep the first image; the HDR result is dropped only if it failed
        for (int index = 0; index < buffers.length; ++index) {
          if(index != 0) {
            ManagedRefUtil.removeRef(buffers[index], references);
            buffers[index] = null;
          }
        }
        // A failed merge frees the output buffer; input 0 is kept either way for the second encode
        // below.
        if (!success) {
          ManagedRefUtil.removeRef(imageBuffer, references);
          yuvMemoryBlock = null;
        } else {
          yuvMemoryBlock = imageBuffer;
        }
      }

      if(success) {
        // The first frame's capture result is attached to the merged photo.
        encodeYuvToJpeg(images.get(0).result, size, captureInfo.rotation, yuvMemoryBlock, captureInfo, references);
      }

      // Keep unprocessed photo to store
      if (!success || keepHdr) {
        // The extra photo gets a CaptureInfo built from the original, marked as fallback when the
        // merge failed or as the original capture when KeepHdrCapture is set.
        CaptureInfo captureInfoCopy = new CaptureInfo.Builder(captureInfo).build();
        if(!success) {
          captureInfoCopy.hdrInfo.setFallbackApplied(true);
        } else {
          captureInfoCopy.hdrInfo.setOriginalCapture(true);
        }
        // buffers[0] is still tracked in references here, so encodeYuvToJpeg can remove it after
        // encoding.
        encodeYuvToJpeg(images.get(0).result, size, captureInfo.rotation, buffers[0], captureInfoCopy, references);
      }

      // Final stage: finishStage only notifies the callback if the pipeline had been deferred.
      completeStage(CaptureType.HDR, true);
      Timber.d("Freeing HDR memory, active: %d", pipelineLock.getHdrCount());
    } catch (Exception exception) {
      // Failures from the native merge or either encode fail the HDR stage as final; doFinally
      // still frees the tracked buffers.
      Timber.d(exception, "Error encoding the HDR to jpeg");
      failStage(CaptureType.HDR, true, exception);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }
  }

  /**
   * Error path of the zip, reached when any decode or applyHdrBuffers failed.
   */
  private void failStageWithThrowable(CaptureInfo captureInfo, Throwable throwable) {
    Timber.d(throwable, "Error reducing the HDR images");
    failStage(CaptureType.HDR, true, throwable);
    dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
  }

  /**
   * Encodes a YUV block to JPEG at the configured quality, applies mirroring and dispatches the
   * photo. Start and end actions are dispatched around the encode.
   */
  public void encodeYuvToJpeg(TotalCaptureResult result, Size size, int rotation, MemoryBlock yuvMemoryBlock,
      final CaptureInfo captureInfo, final List<MemoryBlock> references) {
    int jpegQuality = ((Settings.JpegQuality) ((SettingsState) settingsStore.state())
        .settings
        .get(Settings.JpegQuality.class)).value().getQuality();
    dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG));
    MemoryBlock buffer =
        BitmapUtils.encodeJpegBuffer(yuvMemoryBlock, size.getWidth(), size.getHeight(), jpegQuality);
    // The encoded buffer is retained and never added to references, so releaseAll in doFinally
    // does not touch it.
    buffer.retain();
    // The YUV input is no longer needed once encoded.
    ManagedRefUtil.removeRef(yuvMemoryBlock, references);
    yuvMemoryBlock = buffer;
    dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.ENCODE_YUV_TO_JPEG, true));

    MemoryBlock mirrored = applyMirror(yuvMemoryBlock, captureInfo);
    // The photo is tagged OutputFormat.YUV and carries the rotated size and the given capture
    // result.
    dispatcher.dispatchOnUi(new PhotoAvailableAction(new PhotoData(mirrored, new Size(size.getWidth(),
        size.getHeight()), result, OutputFormat.YUV, captureInfo)));
  }

  /**
   * Builds a photo from the first frame alone when fewer than frame.count JPEGs arrived. Callback
   * handling matches processHdr.
   */
  public void processFallback(final List<ImageAndResult> images,
      final CaptureInfo captureInfo) {
    final Size size;
    final Single<MemoryBlock> single;
    final List<MemoryBlock> hdrBuffers = new Vector<>();

    try {
      CameraCapabilities cameraCapabilities = cameraStore.getCurrentCapabilities();
      int cameraOrientation = cameraCapabilities != null ? cameraCapabilities.getSensorOrientation() : 0;
      Size cameraValuesSize = new Size(images.get(0).image.getWidth(), images.get(0).image.getHeight());
      size = BitmapUtils.getRotatedSize(cameraValuesSize.getWidth(), cameraValuesSize.getHeight(), captureInfo.rotation,
          cameraOrientation);
      int imageCount = images.size();
      // Only the first frame is converted; the loop below closes all the others to return them to
      // the image reader.
      MemoryBlock temporalBuffer = BitmapUtils.imageToJpegBuffer(images.get(0).image);
      ManagedRefUtil.addRef(temporalBuffer, hdrBuffers);
      for (int i = 0; i < imageCount; i++) {
        if (i != 0) {
          images.get(i).image.close();
        }
      }

      HdrPhotoOutput self = this;
      Callable<MemoryBlock> action = () -> transformFallbackYuv(temporalBuffer, size, hdrBuffers);
      // The doOn hooks dispatch start and end performance actions around the JPEG-to-YUV decode,
      // which runs on the IO scheduler.
      single = Single.fromCallable(action)
          .doOnSubscribe((Consumer<Disposable>) disposable -> self.onJpegDecodeStarted(captureInfo, disposable))
          .doOnSuccess(yuvMemoryBlock -> self.onFallbackDecoded(captureInfo, yuvMemoryBlock))
          .doOnError(exception -> self.onJpegDecodeFailed(captureInfo, exception))
          .subscribeOn(schedulerProvider.getIoScheduler());
    } catch (Exception exception) {
      Timber.d(exception, "Error obtaining the jpeg image in the fallback");
      ManagedRefUtil.releaseAll(hdrBuffers);
      failStage(CaptureType.HDR, false, exception);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
      return;
    }

    // Same early-release or defer decision as the HDR path.
    if(pipelineLock.isHdrAvailable(photoStore.isDngEnabled())) {
      Timber.d("Processing HDR fallback, active: %d", pipelineLock.getHdrCount());
      resultCallback.onSuccess();
    } else {
      pipelineLock.setDeferred(true);
      Timber.d("Processing HDR fallback, LOCK pipeline, active: %d", pipelineLock.getHdrCount());
    }
    try {
      HdrPhotoOutput self = this;
      // doFinally releases the tracked buffers after the success or error consumer has run.
      single.doFinally(() -> releaseBuffers(hdrBuffers))
          .subscribe(
              yuvMemoryBlock -> self.encodeFallbackToJpeg(captureInfo, images, 0, size, hdrBuffers, yuvMemoryBlock),
              exception -> self.onFallbackDecodeError(captureInfo, exception)
          );
    } catch (Exception exception) {
      Timber.d(exception, "Error generating the HDR fallback");
      ManagedRefUtil.releaseAll(hdrBuffers);
      failStage(CaptureType.HDR, true, exception);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }
  }

  /**
   * If decoding fails, the original JPEG block is returned unchanged and still tracked, so the
   * stream succeeds rather than erroring.
   */
  private static MemoryBlock transformFallbackYuv(MemoryBlock image, Size size, List<MemoryBlock> hdrBuffers) {
    MemoryBlock yuvMemoryBlock = BitmapUtils.decodeJpegBuffer(image, size.getWidth(), size.getHeight());
    if(yuvMemoryBlock != null) {
      ManagedRefUtil.addRef(yuvMemoryBlock, hdrBuffers);
      ManagedRefUtil.removeRef(image, hdrBuffers);
      return yuvMemoryBlock;
    }
    return image;
  }

  private void onJpegDecodeStarted(CaptureInfo captureInfo, Disposable disposable) {
    dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.ENCODE_JPEG_TO_YUV));
  }

  private void onFallbackDecoded(CaptureInfo captureInfo, MemoryBlock yuvMemoryBlock) {
    dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.ENCODE_JPEG_TO_YUV, true));
  }

  private void onJpegDecodeFailed(CaptureInfo captureInfo, Throwable exception) {
    dispatcher.dispatchOnUi(new HdrProcessingEndAction(captureInfo, TransformationType.ENCODE_JPEG_TO_YUV, false));
  }

  private static void releaseBuffers(List<MemoryBlock> imageBuffers) {
    ManagedRefUtil.releaseAll(imageBuffers);
  }

  /**
   * Marks the capture as a fallback before encoding; the caller always passes index 0, matching
   * the frame that was decoded.
   */
  private void encodeFallbackToJpeg(CaptureInfo captureInfo, List<ImageAndResult> images, int index,
      Size size, List<MemoryBlock> references, MemoryBlock yuvMemoryBlock) {
    try {
      captureInfo.hdrInfo.setFallbackApplied(true);
      encodeYuvToJpeg(images.get(index).result, size, captureInfo.rotation, yuvMemoryBlock, captureInfo, references);
      completeStage(CaptureType.HDR, true);
      Timber.d("Freeing HDR fallback memory, active: %d", pipelineLock.getHdrCount());
    } catch (Exception exception) {
      Timber.d(exception, "Error encoding the HDR to jpeg in the fallback");
      failStage(CaptureType.HDR, true, exception);
      dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
    }
  }

  /**
   * Decode errors fail the HDR stage as final; only a deferred pipeline then delivers the error to
   * the callback.
   */
  private void onFallbackDecodeError(CaptureInfo captureInfo, Throwable exception) {
    Timber.d(exception, "Error decoding from jpeg to yuv in the fallback");
    failStage(CaptureType.HDR, true, exception);
    dispatcher.dispatchOnUi(new ThumbnailImageErrorAction(captureInfo.generationTimestamp));
  }

  /**
   * Uses the same single scheduler as the HDR and fallback setup, so the DNG job runs after work
   * queued before it.
   */
  private void processDngAsync(ImageAndResult image, CaptureInfo captureInfo) {
    HdrPhotoOutput self = this;
    Completable.fromAction(() -> self.processDng(image, captureInfo))
        .subscribeOn(schedulerProvider.getSingleScheduler())
        .subscribe();
  }

  /**
   * The DNG stage is completed as non-final before the photo is dispatched; the buffer is retained
   * for the PhotoData consumer.
   */
  private void processDng(final ImageAndResult image, final CaptureInfo captureInfo) {
    final Size size = new Size(image.image.getWidth(), image.image.getHeight());
    MemoryBlock buffer = BitmapUtils.imageToDngBuffer(image.image);
    buffer.retain();
    completeStage(CaptureType.DNG, false);
    final PhotoData photoData = new PhotoData(buffer, size, image.result, OutputFormat.DNG, captureInfo);
    dispatcher.dispatchOnUi(new PhotoAvailableAction(photoData));
  }

  private MemoryBlock applyMirror(MemoryBlock buffer,
      CaptureInfo captureInfo) {
    // Mirroring applies only when the MirrorMode setting is on and the capture is not from the
    // rear camera.
    boolean mirror = ((SettingsState) settingsStore.state()).getValueOf(Settings.MirrorMode.class)
        && !captureInfo.isRearCamera;
    if(mirror) {
      dispatcher.dispatchOnUi(new HdrProcessingStartAction(captureInfo, TransformationType.MIRROR));
    }
    // The flag and the JPEG quality from captureInfo are passed to mirror; the start action above
    // is dispatched only when mirroring happens.
    return mirror(buffer, captureInfo.jpegQuality, mirror);
  }

  @Override public void release() {
    // Drops any unmatched results and images held by the matcher.
    imageCollector.clear();
  }

  /**
   * Lowers both the HDR and DNG counters once each, whether or not a DNG stage was started.
   */
  @Override public void stop() {
    pipelineLock.decrementCounter(CaptureType.HDR);
    pipelineLock.decrementCounter(CaptureType.DNG);
  }

  private void completeStage(CaptureType stage, boolean isFinal) {
    finishStage(stage, true, isFinal, null);
  }
  private void failStage(CaptureType stage, boolean isFinal, Throwable throwable) {
    finishStage(stage, false, isFinal, throwable);
  }

  /**
   * Lowers the stage counter, then notifies resultCallback only when no HDR work remains and the
   * capture was either deferred or failed before the early onSuccess. For example, with DNG off
   * and room available, processHdr already called onSuccess, so a final stage with deferred false
   * notifies nothing.
   */
  private void finishStage(CaptureType stage, boolean result, boolean isFinal, Throwable throwable) {
    pipelineLock.decrementCounter(stage);
    if(pipelineLock.getHdrCount() == 0 &&
        (pipelineLock.isDeferred() || !isFinal)) {
      // Even with the HDR count at zero, the callback waits until the pipeline reports room, for
      // example for a pending DNG.
      if(pipelineLock.isHdrAvailable(photoStore.isDngEnabled())) {
        if(pipelineLock.isDeferred()) {
          Timber.d("Free the pipeline after being locked for reaching the max concurrent");
          pipelineLock.setDeferred(false);
        }
        if(result) {
          resultCallback.onSuccess();
        } else {
          resultCallback.onError(throwable);
        }
      } else {
        Timber.v("Capture complete not called, there are still captures on the queue");
      }
    } else if (pipelineLock.getHdrCount() != 0){
      Timber.v("Capture complete not called, there are still captures on the queue");
    }
  }
}
