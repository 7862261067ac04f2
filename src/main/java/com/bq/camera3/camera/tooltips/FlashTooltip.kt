/*
 * Decides whether the flash hint should appear. A flash setting of ALWAYS_ON shows it outright.
 * Otherwise the metering helper must judge flash required from the current settings and 3A state,
 * HDR must not be in manual mode, and autofocus must not be LOCKED.
 */
package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus
import com.bq.camera3.camera.hardware.focusandexposure.common3a.MeteringHelper
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues
import com.bq.camera3.util.ViewAnimations
import com.infinix.bqcamera.R

class FlashTooltip(
    private val activity: Activity,
    private val settingsStore: SettingsStore,
    private val threeAStore: ThreeAStore
) : Tooltip() {

  override fun show() {
    view = activity.findViewById(R.id.flash_tooltip)
    priority = 2
  }

  override fun shouldShow(): Boolean {
    if (settingsStore.match(Settings.Flash::class.java, PhotoSettingsValues.FlashValues.ALWAYS_ON)) {
      return true
    }
    // All three conditions must hold. If metering needs flash but autofocus is LOCKED, or HDR
    // manual mode is enabled, the hint stays hidden.
    return MeteringHelper.isFlashRequired(settingsStore.state(), threeAStore.state())
        && !settingsStore.getValueOf(CaptureSettings.Hdr::class.java).isManualModeEnabled
        && threeAStore.state().afState.status != AfStatus.LOCKED
  }

  override fun makeVisible() {
    ViewAnimations.fadeIn(view, 400)
  }

  override fun makeHidden() {
    ViewAnimations.fadeOut(view, 400, View.GONE)
  }

  override fun update(text: String?, value: Int?) {
    // Static tooltip only. Update not required.
  }

}
