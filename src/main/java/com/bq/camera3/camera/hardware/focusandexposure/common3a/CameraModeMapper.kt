/*
 * Maps each SettingsState to its current CameraMode setting, which turns a settings stream into a
 * mode stream, as ThreeAStore does.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a

import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsState
import io.reactivex.functions.Function

object CameraModeMapper : Function<SettingsState, CameraMode> {
    override fun apply(settingsState: SettingsState): CameraMode = settingsState.getValueOf(Settings.CameraMode::class.java)
}
