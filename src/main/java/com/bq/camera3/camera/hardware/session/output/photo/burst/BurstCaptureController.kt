/*
 * Takes a burst of JPEG photos by sending one still capture on each timer tick while the photo
 * store reports bursting. Each capture's callback hands its result to ImageMatcher and pairs it
 * with the matching image. The pair becomes a PhotoData that is dispatched to the UI. burstCounter
 * is shared by the ticks and callbacks and caps the burst at the device cache size, after which
 * the controller stops itself and dispatches StopBurstAction. The pipeline JPEG count rises before
 * each submit and falls once per completed or failed capture, and the matcher is cleared when the
 * count returns to zero.
 */
package com.bq.camera3.camera.hardware.session.output.photo.burst

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureFailure
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult
import android.util.Size
import android.view.Surface
import io.reactivex.Completable
import io.reactivex.Flowable
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.SessionStore
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher
import com.bq.camera3.camera.hardware.session.output.photo.CaptureInfo
import com.bq.camera3.camera.hardware.session.output.photo.ImageMirroring
import com.bq.camera3.camera.hardware.session.output.photo.PhotoAvailableAction
import com.bq.camera3.camera.hardware.session.output.photo.PhotoCaptureSession
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType
import com.bq.camera3.camera.hardware.session.output.photo.model.OutputFormat
import com.bq.camera3.camera.rotation.RotationStore
import com.bq.camera3.camera.rotation.RotationUtil
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.storage.PhotoData
import com.bq.camera3.config.DeviceConfig
import com.bq.camera3.flux.Dispatcher
import com.bq.camera3.util.BitmapUtils
import com.bq.camera3.util.DeviceUtils
import com.bq.camera3.util.HandlerProvider
import com.bq.camera3.util.SchedulerProvider
import timber.log.Timber

import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class BurstCaptureController(val dispatcher: Dispatcher,
                             val handlers: HandlerProvider,
                             val threadManager: SchedulerProvider,
                             val pipelineManager: PipelineController,
                             private val cameraStore: CameraStore,
                             val photoStore: PhotoStore,
                             private val rotationStore: RotationStore,
                             val sessionStore: SessionStore,
                             private val settingsStore: SettingsStore,
                             val requestCreator: CaptureRequestFactory,
                             val imageMatcher: ImageMatcher) : PhotoCaptureSession, ImageMirroring {

    /**
     * Read once: its capture interval sets the tick period, and its cache maxEntries sets how many
     * photos one burst may save.
     */
    private val deviceConfiguration: DeviceConfig = DeviceUtils.getDeviceProfile()

    // subscription for control operations
    private var burstDisposable: Disposable? = null

    // counter to track number of frames taken
    private var burstCounter = 0

    // callbacks
    private lateinit var stateCallback: PhotoCaptureSession.CaptureCallback

    /**
     * stateCallback is assigned only here, so this must run before any capture callback can report
     * an error; burstCounter is reset so each burst counts from zero.
     */
    override fun capture(callback: PhotoCaptureSession.CaptureCallback, captureInfo: CaptureInfo) {
        val startTime = System.currentTimeMillis()
        stateCallback = callback
        burstCounter = 0

        // Orientation is computed once, so every frame keeps the rotation the device had when the
        // burst started; currentCapabilities must be non-null or the !! throws before the timer
        // starts.
        val facingBack = cameraStore.currentCapabilities!!.isRearCamera
        val deviceRotation = rotationStore.state().deviceRotation
        val sensorOrientation = cameraStore.currentCapabilities!!.sensorOrientation
        val orientation = RotationUtil.getJpegOrientation(facingBack, deviceRotation, sensorOrientation)

        // onBackpressureLatest drops queued ticks if the IO thread falls behind, takeWhile ends
        // the stream once bursting is false, and the filter skips ticks while the pipeline has no
        // room; photoIndex is the raw tick number, so skipped ticks leave gaps such as 0, 1, 3.
        burstDisposable = Flowable
                .interval(deviceConfiguration.capture.intervalMs.toLong(), TimeUnit.MILLISECONDS)
                .onBackpressureLatest()
                .observeOn(threadManager.ioScheduler)
                .takeWhile { _ -> photoStore.state().bursting }
                .filter { _ -> pipelineManager.isBurstAvailable() }
                .subscribe { photoIndex ->
                    val burstInfo = captureInfo.copyWithBurst(startTime, photoIndex, System.currentTimeMillis())

                    // Checked again because bursting or disposal can change after the upstream
                    // operators let this tick through.
                    if (!photoStore.state().bursting) {
                        return@subscribe
                    }

                    if (burstDisposable != null && burstDisposable!!.isDisposed) {
                        return@subscribe
                    }
                    try {
                        Timber.d("[BurstCaptureController] Capture $photoIndex start")
                        // The factory returns a one-element list, so only its first builder is
                        // used.
                        val captureRequest = requestCreator.createRequests()[0]

                        requestCreator.setOrientation(captureRequest, orientation)

                        // Counted before submitting; the completion path and onCaptureFailed each
                        // decrement it once for this capture.
                        pipelineManager.incrementCounter(CaptureType.JPEG)

                        val captureSession = sessionStore.state().captureSession
                        captureSession.capture(captureRequest.build(), createCaptureCallback(burstInfo),
                                handlers.captureCallbackHandler)
                    } catch (e: Exception) {
                        // Any failure to build or submit a request ends the whole burst and is
                        // reported through the stored callback.
                        Timber.d(e, "[BurstCaptureController] Cannot take picture, capture failed!")
                        if (burstDisposable != null) {
                            burstDisposable!!.dispose()
                        }
                        stateCallback.onError(e)
                    }
                }
    }

    /**
     * Each callback is bound to one frame's CaptureInfo, so each PhotoData carries its own start
     * time, index and capture time.
     */
    private fun createCaptureCallback(captureInfo: CaptureInfo): CameraCaptureSession.CaptureCallback {
        return object : CameraCaptureSession.CaptureCallback() {
            override fun onCaptureCompleted(session: CameraCaptureSession?, request: CaptureRequest?, result: TotalCaptureResult) {
                // The result goes to the matcher first so that matchOne below can pair it with the
                // image the reader delivers separately.
                imageMatcher.addResult(result)

                Timber.d("[BurstCaptureController] onCaptureCompleted with index $burstCounter")

                // The matching and JPEG conversion run on threadManager's single scheduler rather
                // than on the capture callback handler.
                Completable.fromAction {
                    Timber.d("[BurstCaptureController] onCaptureCompleted with index $burstCounter")

                    val imageAndResult = imageMatcher.matchOne(500)
                    val doContinue = shouldContinueBurst()

                    // If no image matches, the wait is logged as a timeout; if the burst has ended
                    // or reached maxEntries, the image is closed without saving; otherwise it is
                    // saved.
                    when {
                        imageAndResult == null -> logTimeout()

                        !doContinue -> imageAndResult.image.close()

                        else -> { // path for images which we are inside the burst length and not canceled
                            try {
                                val size = Size(imageAndResult.image.width, imageAndResult.image.height)
                                val jpeg = BitmapUtils.imageToJpegBuffer(imageAndResult.image)
                                // Rewound so readers of the buffer start at its first byte.
                                jpeg.buffer.rewind()

                                // Counted only after the JPEG conversion succeeds, so a failed
                                // conversion does not use up a burst slot.
                                incrementBurstCounter()
                                Timber.d("[BurstCaptureController] Capture ${captureInfo.burstPhotoIndex} end")

                                val captureResult = imageAndResult.result
                                val outputFormat = OutputFormat.JPEG
                                val data = PhotoData(jpeg, size, captureResult, outputFormat, captureInfo)

                                dispatcher.dispatchOnUi(PhotoAvailableAction(data))
                            } catch (e: Exception) {
                                Timber.d(e, "[BurstCaptureController] Cannot take picture, capture failed!")
                            }
                        }
                    }

                    // Runs for all three outcomes, so every completed capture releases the slot
                    // taken in capture; once none are in flight the matcher is cleared.
                    pipelineManager.decrementCounter(CaptureType.JPEG)
                    if (pipelineManager.getJpegCount() == 0) {
                        imageMatcher.clear()
                    }

                }.subscribeOn(threadManager.singleScheduler).subscribe()
            }

            override fun onCaptureBufferLost(session: CameraCaptureSession?, request: CaptureRequest?, target: Surface?, frameNumber: Long) {
                Timber.d("[BurstCaptureController] onCaptureBufferLost")
            }

            /**
             * One failed frame ends the whole burst: its pipeline slot is released, the tick
             * subscription is disposed and the error is reported.
             */
            override fun onCaptureFailed(session: CameraCaptureSession?, request: CaptureRequest?, failure: CaptureFailure?) {
                pipelineManager.decrementCounter(CaptureType.JPEG)
                val e = String.format("[BurstCaptureController]Capture failed: Reason %s in frame %d, was image captured? -> %s",
                        failure?.reason, failure?.frameNumber, failure?.wasImageCaptured())
                val runtimeException = RuntimeException(e)
                Timber.v(runtimeException, "[BurstCaptureController] Cannot take picture, capture failed!")
                if (burstDisposable != null) {
                    burstDisposable!!.dispose()
                }
                stateCallback.onError(runtimeException)
            }
        }
    }

    /**
     * With maxEntries 20, this returns false once 20 photos are saved, so the image that would be
     * the 21st is closed.
     */
    private fun shouldContinueBurst(): Boolean {
        return photoStore.state().bursting && burstCounter < deviceConfiguration.cache.maxEntries
    }

    /**
     * With maxEntries 3, the third saved photo sends counter 3 to the UI, stops the timer and
     * dispatches StopBurstAction synchronously; captures already submitted still complete and are
     * closed by shouldContinueBurst.
     */
    private fun incrementBurstCounter() {
        burstCounter++
        dispatcher.dispatchOnUi(UpdateBurstCounterAction(burstCounter))
        if (burstCounter == deviceConfiguration.cache.maxEntries) {
            stop()
            dispatcher.dispatchOnUiSync(StopBurstAction())
        }
    }

    /**
     * Only the tick subscription is disposed: bursting is left unchanged, and captures already
     * sent to the session still finish through their callbacks.
     */
    override fun stop() {
        try {
            burstDisposable?.dispose()
        } catch (e: Exception) {
            Timber.d(e, "Failed to stop burst capture")
        }
    }

    private fun logTimeout() {
        Timber.w("[BurstCaptureController] Timeout waiting for image")
    }

    override fun release() {
        // no-op
    }


}
