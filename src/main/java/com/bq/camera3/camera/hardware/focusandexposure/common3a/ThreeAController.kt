/*
 * Turns camera capture results and touch events into ThreeA state updates. applyCaptureResult
 * compares each result against the current ThreeAState and fills one reused FaceRegionsResult with
 * only the fields that differ, so a caller must read it before the next call resets it.
 * startTouchFocus, resetFocusLock and lockAutoExposure return copied ThreeAState values;
 * startTouchFocus also dispatches a setting that clears the AE lock. Touch points are normalized
 * against the preview container rectangle.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import android.graphics.PointF
import android.graphics.Rect
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.settings.ChangeSettingAction
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.bq.camera3.flux.Dispatcher
import com.bq.camera3.util.CaptureResultHelper
import com.bq.camera3.util.DeviceUtils
import dagger.Lazy

internal class ThreeAController(
    private val cameraStore: CameraStore,
    private val photoStoreLazy: Lazy<PhotoStore>,
    private val settingsStore: SettingsStore,
    private val dispatcher: Dispatcher
) : ThreeAControllerContract {

    /**
     * Reused across calls: each applyCaptureResult resets and refills this single instance and
     * returns it.
     */
    private val pendingUpdate = FaceRegionsResult()

    override fun applyCaptureResult(state: ThreeAState, result: TotalCaptureResult): FaceRegionsResult {
        // Clears the previous call's fields so only changes seen in this capture are reported.
        pendingUpdate.reset()

        // get ISO value
        val iso = CaptureResultHelper.computeIso(result)

        // Any of these keys may be absent from a result; a null leaves the matching pendingUpdate
        // field unset.
        val afModeValue = result.get(CaptureResult.CONTROL_AF_MODE)
        val afStateValue = result.get(CaptureResult.CONTROL_AF_STATE)
        val aeModeValue = result.get(CaptureResult.CONTROL_AE_MODE)
        val aeStateValue = result.get(CaptureResult.CONTROL_AE_STATE)

        // LENS FOCUS DISTANCE
        val lensFocusDistance = when {
            // Focus distance is read only in PORTRAIT mode on camera id "0"; otherwise it stays
            // null and no distance update is reported.
            settingsStore.match(Settings.CameraMode::class.java, CameraMode.PORTRAIT) &&
                    settingsStore.match(Settings.CameraId::class.java, "0") -> {
                result.get(CaptureResult.LENS_FOCUS_DISTANCE)
            }
            else -> null
        }

        // A field is set only when it differs from the current state, e.g. an AF mode equal to
        // state.afState.mode.value leaves afMode unset. AfMode.fromValue and AfState.fromValue use
        // first, so a value matching no constant throws NoSuchElementException.
        if (afModeValue != null && afModeValue != state.afState.mode.value)
            pendingUpdate.afMode = AfMode.fromValue(afModeValue)
        if (afStateValue != null && afStateValue != state.afState.state.value)
            pendingUpdate.afState = AfState.fromValue(afStateValue)
        if (aeModeValue != null && aeModeValue != state.aeState.mode.getValue())
            pendingUpdate.aeMode = AeMode.fromValue(aeModeValue)
        if (aeStateValue != null && aeStateValue != state.aeState.state.getValue())
            pendingUpdate.aeState = AeState.fromValue(aeStateValue)

        // EXPOSURE DETECTION
        if (iso != null && DeviceUtils.getDeviceProfile().regionSelectorProvider != null) {
            // ISO flags are checked only in PHOTO_AUTO, while no photo is being taken and AF is
            // neither FOCUSING nor TRIGGER_AF; otherwise they stay unset in pendingUpdate.
            if (settingsStore.match(Settings.CameraMode::class.java, CameraMode.PHOTO_AUTO)
                    && photoStoreLazy.get().state().status != PhotoState.PhotoStatus.TAKING
                    && state.afState.status != AfStatus.FOCUSING && state.afState.status != AfStatus.TRIGGER_AF) {
                val regionSelector = DeviceUtils.getDeviceProfile().regionSelectorProvider.get()!!

                val regionALow = regionSelector.selectRegion(800, false, false).minIso
                // Reports only a flip of the comparison: with minIso 400, ISO 500 while
                // isoAboveThreshold is false sets it true, and 500 again on the next frame reports
                // nothing.
                if (iso >= regionALow != state.isoAboveThreshold)
                    pendingUpdate.isoAboveThreshold = iso >= regionALow

                // Same flip detection against a fixed 4000; the comparison is inclusive, so ISO
                // 4000 counts as above max.
                if (iso >= 4000 != state.isoAboveMax)
                    pendingUpdate.isoAboveMax = iso >= 4000
            }
        }

        // Store lens focus distance on AUTOFOCUS
        if (lensFocusDistance != null && lensFocusDistance != state.afState.lensFocusDistance) {
            pendingUpdate.lensFocusDistance = lensFocusDistance
        }

        // The returned object is pendingUpdate itself, not a copy.
        return pendingUpdate
    }

    override fun startTouchFocus(state: ThreeAState, touchPoint: PointF): ThreeAState {
        // previewContainerRect must be set before a touch, or the !! throws; AF and AE share this
        // one region.
        val region = buildRegions(state.previewContainerRect!!, touchPoint)
        // Copies the point so later changes to the caller's PointF do not alter the stored state.
        val point = PointF(touchPoint.x, touchPoint.y)

        // AF moves to the touch point only when its status is not IDLE and the camera supports AF
        // regions; a null capability result keeps the AF state unchanged.
        val newAutoFocusState = if (state.afState.status != AfStatus.IDLE && cameraStore.getCurrentCapabilities()?.isAfRegionSupported == true) {
            // While AF is TRIGGER_AF, applyCaptureResult skips the ISO checks.
            state.afState.copy(touchPoint = point, regionsList = region, status = AfStatus.TRIGGER_AF)
        } else state.afState

        // AE moves only when its status is not IDLE and the camera supports AE regions; that path
        // also dispatches a setting that clears the AE lock.
        val newAutoExposureState = if (state.aeState.status != AeStatus.IDLE && cameraStore.getCurrentCapabilities()?.isAeRegionSupported == true) {
            // The only action this controller dispatches.
            dispatcher.dispatchOnUi(ChangeSettingAction.withValue(CaptureSettings.AutoExposureLock::class.java, false))
            state.aeState.copy(touchPoint = point, regionsList = region, status = AeStatus.SEARCHING)
        } else state.aeState

        // AF and AE are decided independently, so one may move while the other is returned
        // unchanged.
        return state.copy(afState = newAutoFocusState, aeState = newAutoExposureState)
    }

    override fun resetFocusLock(state: ThreeAState, withEvInterruption: Boolean): ThreeAState {
        // Without EV interruption a LOCKED side is returned as is: AF LOCKED and AE SEARCHING give
        // AF untouched and AE READY with no touch point or regions. With interruption both become
        // READY.
        return state.copy(
            afState =
                if (!withEvInterruption && state.afState.status == AfStatus.LOCKED) state.afState
                else state.afState.copy(touchPoint = null, regionsList = emptyList(), status = AfStatus.READY),
            aeState =
                if (!withEvInterruption && state.aeState.status == AeStatus.LOCKED) state.aeState
                else state.aeState.copy(touchPoint = null, regionsList = emptyList(), status = AeStatus.READY)
        )
    }

    override fun lockAutoExposure(state: ThreeAState, touchPoint: PointF): ThreeAState {
        // Sets LOCKED whatever the current AE status or region support, unlike startTouchFocus,
        // and leaves AF untouched; previewContainerRect must be non-null.
        return state.copy(
            aeState = state.aeState.copy(
                status = AeStatus.LOCKED,
                touchPoint = PointF(touchPoint.x, touchPoint.y),
                regionsList = buildRegions(state.previewContainerRect!!, touchPoint)
            )
        )
    }

    private fun buildRegions(activeRegion: Rect, touchPoint: PointF): List<PointF> {
        // Always a one-element list holding the touch point normalized by MeteringHelper against
        // activeRegion.
        return listOf(MeteringHelper.normalizePoint(touchPoint.x, touchPoint.y, activeRegion))
    }
}
