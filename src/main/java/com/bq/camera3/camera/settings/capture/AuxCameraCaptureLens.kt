/*
 * Builds a list of capture setting classes for an auxiliary camera lens and passes it with the
 * incoming settings map to LensUtils.filterSettings, returning that result. The seven exposure,
 * focus and face setting classes are always listed, and exposure compensation in auto mode is
 * added only while the store reports PHOTO_AUTO.
 */
package com.bq.camera3.camera.settings.capture

import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.settings.Setting
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.util.LensUtils
import dagger.Lazy

internal class AuxCameraCaptureLens(private val settingsStore: Lazy<SettingsStore>) : CaptureLens {
    override fun filter(settings: Map<Class<out Setting<*>>, Setting<*>>): Map<Class<out Setting<*>>, Setting<*>> {
        val filteredSettings =
            arrayListOf<Class<out Setting<*>>>(
                CaptureSettings.AutoExposureRegions::class.java,
                CaptureSettings.AutoExposureLock::class.java,
                CaptureSettings.AutoFocusMode::class.java,
                CaptureSettings.AutoFocusRegions::class.java,
                CaptureSettings.FaceDetection::class.java,
                CaptureSettings.FaceIsDetected::class.java,
                CaptureSettings.FacePriorityScene::class.java
            )

        // The store is resolved through Lazy on each call, so the mode check reflects the store's
        // state at filter time, not at construction.
        if (settingsStore.get().match(Settings.CameraMode::class.java, CameraMode.PHOTO_AUTO)) {
            filteredSettings.add(CaptureSettings.ExposureCompensationInAutoMode::class.java)
        }

        return LensUtils.filterSettings(settings, filteredSettings)
    }
}
