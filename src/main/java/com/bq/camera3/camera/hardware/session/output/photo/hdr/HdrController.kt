package com.bq.camera3.camera.hardware.session.output.photo.hdr

import android.hardware.camera2.TotalCaptureResult
import com.bq.camera3.camera.hardware.CameraCapabilities
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfMode
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore
import com.bq.camera3.camera.hardware.session.SessionStore
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.hardware.session.output.photo.PrecaptureController
import com.bq.camera3.camera.preview.PreviewStore
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues
import com.bq.camera3.flux.FluxUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject

/**
 * Decides whether HDR auto processing should run.
 *
 * [observeState] watches the session, settings and photo stores; while HDR auto is allowed the
 * preview frames are evaluated and the result is published on [shouldProcessSubject].
 */
class HdrController(
        private val previewStore: PreviewStore,
        private val precaptureController: PrecaptureController,
        private val threeAStore: ThreeAStore,
        private val settingsStore: SettingsStore,
        private val sessionStore: SessionStore,
        private val photoStore: PhotoStore
) {

    class Factory {

        fun create(previewStore: PreviewStore,
                   precaptureController: PrecaptureController,
                   threeAStore: ThreeAStore,
                   settingsStore: SettingsStore,
                   sessionStore: SessionStore,
                   photoStore: PhotoStore): HdrController {

            return HdrController(
                    previewStore,
                    precaptureController,
                    threeAStore,
                    settingsStore,
                    sessionStore,
                    photoStore
            )
        }
    }

    /**
     * Written only inside the scan step and read back as that step's result.
     */
    private var lastResult: TotalCaptureResult? = null

    /** Disposable that subscribes to the preview frames while HDR auto is being evaluated. */
    private var disposable: Disposable? = null
    /** Subject that delivers true or false events, if HDR processing should start or be canceled. */
    val shouldProcessSubject = PublishSubject.create<Boolean>()

    /** Observes state changes and calls [startHdrProcessing] to evaluate the preview frames or [cancelHdr] to stop it. */
    fun observeState() {
        // Runs on every change of any of the three stores; distinctUntilChanged below means start
        // and cancel only run when the allowed flag flips.
        FluxUtil.combined(sessionStore, settingsStore, photoStore)
                .map {
                    val hdrItem = settingsStore.match(CaptureSettings.Hdr::class.java, CaptureSettingsValues.HdrValues.AUTO)
                    val notTaking = photoStore.state().status != PhotoState.PhotoStatus.TAKING
                    val statusOk = sessionStore.state().status.isReady()
                    val isPhoto = settingsStore.getValueOf(Settings.CameraMode::class.java).isPhoto()

                    isHdrAllowed(statusOk, notTaking, hdrItem, isPhoto)
                }
                .distinctUntilChanged()
                .subscribe { value ->
                    if (value) {
                        startHdrProcessing()
                    } else {
                        cancelHdr()
                    }
                }
    }

    /** Unsubscribe for frames and cancel HDR. */
    fun cancelHdr() {
        // The subscription is disposed but the reference is kept; calling this twice disposes the
        // same object again and publishes false again.
        disposable?.dispose()
        // Emits false even when processing never started, so subscribers must accept a cancel
        // without a start.
        shouldProcessSubject.onNext(false)
    }

    /** Starts HDR processing. It will subscribe for frames and publish whether they ask for HDR. */
    private fun startHdrProcessing() {
        // Any previous frame subscription is overwritten, not disposed, so a second start without
        // a cancel between them leaves two subscriptions feeding the subject.
        disposable = previewStore.previewFramesFlowable
                .onBackpressureLatest()
                .filter { result -> CameraCapabilities.hdrResultKey != null && result.get(CameraCapabilities.hdrResultKey) != null }
                .scan(BiFunction<TotalCaptureResult, TotalCaptureResult, TotalCaptureResult> { oldResult, newResult ->
                    // keep the previous frame until enough frames have passed
                    lastResult = oldResult
                    // A frame is adopted only when it is frame 0 or at least defaultRegionSize
                    // frames after the kept one; with a size of 5, frames 10..14 keep frame 10 and
                    // frame 15 replaces it.
                    if (newResult.frameNumber == 0L || newResult.frameNumber - oldResult.frameNumber >= MeteringHelper.defaultRegionSize) {
                        lastResult = newResult
                    }

                    // Never null here, because it was assigned from oldResult just above.
                    lastResult!! // use cache value
                })
                .distinctUntilChanged()
                .map { shouldTriggerHdr(it) }
                .distinctUntilChanged()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    shouldProcessSubject.onNext(it)
                }

    }

    /**
     * Checks whether a preview frame should trigger HDR.
     *
     * It checks several conditions:
     *      - The frame reports the HDR result value
     *      - The precapture controller is not busy
     *      - No manual focus was requested
     *      - No face priority scene
     */
    private fun shouldTriggerHdr(result: TotalCaptureResult): Boolean {
        // A device without an HDR result key never triggers, whatever the other conditions are.
        if (!(CameraCapabilities.hdrResultKey != null
                        && CameraCapabilities.hdrActiveValue == result.get(CameraCapabilities.hdrResultKey))) {
            return false
        }

        val isPreTriggerOk = !precaptureController.isBusy()
        val isManualFocusOk = threeAStore.state().afState.mode != AfMode.OFF
        // The cast throws if the settings map has no FacePriorityScene entry or holds another type
        // under that key.
        val isFacePriorityOk = !(settingsStore.state().settings[CaptureSettings.FacePriorityScene::class.java] as CaptureSettings.FacePriorityScene).value()

        return isPreTriggerOk && isManualFocusOk && isFacePriorityOk
    }

    /** HDR is allowed only when:
     *      - the camera mode is a photo mode
     *      - the session status is ready
     *      - there is no photo being taken
     *      - setting value for [CaptureSettings.Hdr] is AUTO
     */
    private fun isHdrAllowed(statusOk: Boolean, notTaking: Boolean, hdrAuto: Boolean, isPhoto: Boolean) =
        isPhoto
            && statusOk
            && hdrAuto
            && notTaking

}
