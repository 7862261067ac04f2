/*
 * Keeps the autofocus and auto-exposure state, the rects used to map touches onto the sensor, and
 * the manual AE load phase, all in one ThreeAState. In init it subscribes to the session,
 * settings, camera, zoom and preview-frame streams and to dispatched actions. Each handler reads
 * state(), builds a new state, either directly or through the controller, and writes it with
 * setState. Touch and lock actions need both previewContainerRect and cameraSensorCropRect to be
 * set, and those come from PreviewContainerSizeChangedAction and the camera and zoom streams.
 * Preview frames are thinned, passed to the controller on the emitting thread, and applied on the
 * main thread.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.annotation.SuppressLint
import com.bq.camera3.camera.hardware.CameraState.CameraStatus
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus
import com.bq.camera3.camera.hardware.session.SessionStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardware.session.output.video.VideoStore
import com.bq.camera3.camera.hardware.focusandexposure.DeferLoadManualAeModeAction
import com.bq.camera3.camera.hardware.focusandexposure.PreviewContainerSizeChangedAction
import com.bq.camera3.camera.hardware.focusandexposure.ProcessClickOnPreviewFor3aAction
import com.bq.camera3.camera.hardware.focusandexposure.ReadyToLoadManualAeAction
import com.bq.camera3.camera.hardware.focusandexposure.Request3aTriggerAction
import com.bq.camera3.camera.hardware.focusandexposure.RequestAeLockAction
import com.bq.camera3.camera.hardware.focusandexposure.RequestAfLockAction
import com.bq.camera3.camera.hardware.focusandexposure.Reset3aAfterTouchAction
import com.bq.camera3.camera.preview.PreviewStore
import com.bq.camera3.camera.preview.zoom.ZoomStore
import com.bq.camera3.camera.preview.zoom.ZoomUtil
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.flux.FluxUtil
import com.bq.camera3.flux.Store
import com.bq.camera3.flux.StoreProperties
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * The other stores are only read here; every change to ThreeAState goes through this store's
 * setState.
 */
class ThreeAStore(
        private val controller: ThreeAControllerContract,
        private val sessionStore: SessionStore,
        private val videoStore: VideoStore,
        private val settingsStore: SettingsStore,
        private val zoomStore: ZoomStore,
        private val previewStore: PreviewStore,
        private val cameraStore: CameraStore)
    : Store<ThreeAState>() {

    companion object {}

    override fun properties(): StoreProperties = StoreProperties.AFTER_SESSION

    /**
     * Frame number of the last preview frame passed to the controller; 0 means none has been
     * passed yet, or the last one was numbered 0.
     */
    private var lastFrameNumber = 0L

    /**
     * The Disposable from each subscribe below is discarded, so nothing in this class ever
     * disposes these subscriptions.
     */
    @SuppressLint("CheckResult")
    override fun init() {
        // ready -> idle/ready
        sessionStore.flowable().map(ReadySessionMapper).distinctUntilChanged().subscribe { sessionReady ->
            if (sessionReady) {
                // keep the current AF state while the media recorder is recreated and AF is active
                val afState = if (videoStore.isRecreatingMediaRecorderOnPrefChange && state().afState.status != AfStatus.IDLE) {
                    state().afState
                } else {
                    // Because of distinctUntilChanged, this runs only when readiness flips, and
                    // here only the status becomes READY while the other AF fields are kept.
                    state().afState.copy(status = AfStatus.READY)
                }
                // keep the current AE state while the media recorder is recreated and AE is active
                val aeState = if (videoStore.isRecreatingMediaRecorderOnPrefChange && state().aeState.status != AeStatus.IDLE) {
                    state().aeState
                } else {
                    state().aeState.copy(status = AeStatus.READY)
                }

                // AF and AE are written in a single setState call.
                setState(state().copy(afState = afState, aeState = aeState))
            } else {
                // keep the current AF state while the media recorder is recreated and AF is active
                val afState = if (videoStore.isRecreatingMediaRecorderOnPrefChange && state().afState.status != AfStatus.IDLE) {
                    state().afState
                } else {
                    // A new AutoFocusState replaces every AF field with its defaults, unlike the
                    // ready branch, which keeps them.
                    AutoFocusState()
                }
                // keep the current AE state while the media recorder is recreated and AE is active
                val aeState = if (videoStore.isRecreatingMediaRecorderOnPrefChange && state().aeState.status != AeStatus.IDLE) {
                    state().aeState
                } else {
                    AutoExposureState()
                }
                // manualAeLoadState returns to IDLE whenever the session stops being ready, even
                // when the AF and AE states are kept.
                setState(state().copy(afState = afState, aeState = aeState, manualAeLoadState = ManualAeLoadState.IDLE))
            }
        }

        // reset focus lock when switching between manual and auto photo; any other mode change resets the 3A state
        settingsStore.flowable().map(CameraModeMapper)
                .distinctUntilChanged()
                .scan { oldMode, newMode ->
                    if (oldMode == CameraMode.PHOTO_MANUAL && newMode == CameraMode.PHOTO_AUTO
                            || oldMode == CameraMode.PHOTO_AUTO && newMode == CameraMode.PHOTO_MANUAL) {
                        // scan has no seed, so the first mode only becomes oldMode and this lambda
                        // runs from the second distinct mode on; a switch between the two photo
                        // modes keeps the state but clears the focus lock through the controller
                        // with the force flag set.
                        val resetState = controller.resetFocusLock(state(), true)
                        setState(
                                if (newMode == CameraMode.PHOTO_MANUAL) {
                                    // Entering manual photo also resets manualAeLoadState to IDLE,
                                    // while going back to auto leaves it as it was.
                                    resetState.copy(manualAeLoadState = ManualAeLoadState.IDLE)
                                } else {
                                    resetState
                                }
                        )
                    } else {
                        // Any other pair of modes rebuilds ThreeAState from defaults and carries
                        // over only the two rects, so touch focus keeps working right after the
                        // switch without waiting for a new size or zoom event.
                        state().let {
                            setState(
                                    ThreeAState()
                                            .copy(
                                                    previewContainerRect = it.previewContainerRect,
                                                    cameraSensorCropRect = it.cameraSensorCropRect)
                            )
                        }
                    }
                    // Returning newMode makes it oldMode for the next change; the bare subscribe()
                    // below only starts the chain.
                    newMode
                }
                .subscribe()

        // The active array size is read only while the camera is OPENED and reports one; the !! in
        // map relies on that filter, and distinctUntilChanged skips camera updates that keep the
        // same array.
        cameraStore.flowable()
                .filter { cameraStore.state().status == CameraStatus.OPENED
                        && cameraStore.currentCapabilities?.activeArraySize != null }
                .map { cameraStore.currentCapabilities!!.activeArraySize }
                .distinctUntilChanged()
                .subscribe { capabilitiesCropRect ->
                    // here we reset this cropRect mapping the new active area based on the last set zoom factor
                    setState(state().copy(
                            cameraSensorCropRect = ZoomUtil.computeZoomRect(zoomStore.state().currentZoom, capabilitiesCropRect)))
                }
        // set state when zoom changes
        FluxUtil.combined(zoomStore, sessionStore).filter {
            // check capabilities so there are some values in the state of the cropRect that we can compute the zoom at
            sessionStore.state().status == SessionStatus.READY && cameraStore.state().capabilities.isNotEmpty() }
                .map { zoomStore.state().currentZoom }
                .distinctUntilChanged()
                // min time window to propagate changes in zoom
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // check capabilities so there are some values in the state of the cropRect that we can compute the zoom at
                    sessionStore.state().status == SessionStatus.READY && cameraStore.state().capabilities.isNotEmpty() }
                .subscribe { currentZoom ->
                    state().let {
                        // The filter is repeated after the 250 ms debounce because the session or
                        // capabilities can change during the wait; for example, zoom steps 1.0,
                        // 1.5 and 2.0 within 250 ms apply only 2.0.
                        setState(it.copy(cameraSensorCropRect = ZoomUtil.computeZoomRect(currentZoom, cameraStore.currentCapabilities!!.activeArraySize)))
                    }
                }

        dispatcher.subscribe(ProcessClickOnPreviewFor3aAction::class.java)
                .subscribe {
                    // A tap does nothing until both rects are set, and a null touchPoint is
                    // ignored as well.
                    if (state().previewContainerRect != null && state().cameraSensorCropRect != null) {
                        it.touchPoint?.let {
                            setState(controller.startTouchFocus(state(), it))
                        }
                    }
                }

        // Passes the action's forceReset flag to the same controller call that the photo mode
        // switch uses with true.
        dispatcher.subscribe(Reset3aAfterTouchAction::class.java)
                .subscribe { setState(controller.resetFocusLock(state(), it.forceReset)) }

        dispatcher.subscribe(RequestAfLockAction::class.java)
                .subscribe {
                    // AF lock needs AF not IDLE, both rects set, and capabilities reporting AF
                    // lock support; without capabilities nothing happens, and only the status
                    // changes to LOCKED.
                    if (state().afState.status != AfStatus.IDLE
                            && state().previewContainerRect != null && state().cameraSensorCropRect != null) {
                        cameraStore.currentCapabilities?.let {
                            if (it.isAfLockSupported) {
                                setState(state().copy(afState = state().afState.copy(status = AfStatus.LOCKED)))
                            }
                        }
                    }
                }

        dispatcher.subscribe(RequestAeLockAction::class.java)
                .subscribe { action ->
                    if (state().aeState.status != AeStatus.IDLE
                            && state().previewContainerRect != null && state().cameraSensorCropRect != null) {
                        // Same preconditions as AF lock, but the lock is built by the controller
                        // from the touch point, and a null touchPoint is ignored.
                        cameraStore.currentCapabilities?.let {
                            if (it.isAeLockSupported) {
                                action.touchPoint?.let {
                                    setState(controller.lockAutoExposure(state(), it))
                                }
                            }
                        }
                    }
                }

        dispatcher.subscribe(Request3aTriggerAction::class.java)
                .subscribe {
                    // Only AF triggers are handled, and only while AF is in TRIGGER_AF, which
                    // moves it to FOCUSING; every other trigger type or status is ignored.
                    when (it.triggerType) {
                        Request3aTriggerAction.TriggerType.AF -> when {
                            state().afState.status == AfStatus.TRIGGER_AF ->
                                setState(state().copy(afState = state().afState.copy(status = AfStatus.FOCUSING)))
                        }
                        else -> {
                        }
                    }
                }

        dispatcher.subscribe(PreviewContainerSizeChangedAction::class.java)
                .subscribe {
                    // Rebuilt on every size change; it is one of the two rects that touch and lock
                    // actions require.
                    setState(state().copy(previewContainerRect = MeteringHelper.toRect(it.previewContainerSize)))
                }

        // These two actions set manualAeLoadState directly; losing the session or switching to
        // manual photo resets it to IDLE.
        dispatcher.subscribe(DeferLoadManualAeModeAction::class.java)
                .subscribe {
                    setState(state().copy(manualAeLoadState = ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE))
                }
        dispatcher.subscribe(ReadyToLoadManualAeAction::class.java)
                .subscribe {
                    setState(state().copy(manualAeLoadState = ManualAeLoadState.READY_TO_LOAD_MANUAL_AE_MODE))
                }

        // onBackpressureLatest before the controller and again before the main-thread hop keeps
        // only the newest frame when downstream is busy, so stale frames are dropped, not queued.
        previewStore.getPreviewFramesFlowable()
                .onBackpressureLatest()
                .filter { sessionStore.state().status.isActive() }
                .filter {
                    // With a gap N, once frame 100 has been processed, frames 101 to 100+N−1 are
                    // dropped; a frame numbered 0 always passes and sets lastFrameNumber to 0, so
                    // the next frame passes too.
                    lastFrameNumber == 0L
                            || it.frameNumber == 0L
                            || it.frameNumber - lastFrameNumber >= MeteringHelper.defaultRegionSize }
                .map { previewFrame -> run {
                        // Written here after the filter reads it; both run before observeOn, on
                        // the thread that emits preview frames.
                        lastFrameNumber = previewFrame.frameNumber
                        // The controller sees the state as it is on that thread, and
                        // applyCaptureResult later merges its result into whatever state is
                        // current on the main thread.
                        controller.applyCaptureResult(state(), previewFrame)
                } }
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { setState(state().applyCaptureResult(it)) }
    }
}
