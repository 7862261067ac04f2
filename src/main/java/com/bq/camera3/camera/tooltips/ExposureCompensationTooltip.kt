/*
 * Shows the current exposure compensation as a label beside the compensation bar in the auto and
 * beauty photo modes. show binds both views and subscribes to settings changes. The stream skips
 * changes unless the session is READY, extracts the auto-mode compensation value, drops repeats
 * and turns the value into a label. The label comes from the resource value and label arrays,
 * trimmed to the camera's supported range.
 */
package com.bq.camera3.camera.tooltips

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.SessionState
import com.bq.camera3.camera.hardware.session.SessionStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.manualcontrols.ManualControlsFormatter
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsState
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.camera.settings.capture.CaptureSettings
import com.infinix.bqcamera.R
import io.reactivex.functions.Function

class ExposureCompensationTooltip(
    private val activity: Activity,
    private val settingsStore: SettingsStore,
    private val sessionStore: SessionStore,
    private val cameraStore: CameraStore
) : Tooltip() {

  /**
   * This is set only in show, so calling shouldShow earlier throws because the lateinit property
   * is still uninitialized.
   */
  private lateinit var exposureCompensationBar: View

  override fun show() {
    view = activity.findViewById(R.id.exposure_compensation_tooltip)
    priority = 4
    exposureCompensationBar = activity.findViewById(R.id.exposure_compensation_bar)
    settingsStore.flowable()
        .filter { sessionStore.state().status == SessionState.SessionStatus.READY }
        .map(ExposureCompensationMapper)
        .distinctUntilChanged()
        .subscribe { update(formatExposureLabel(it!!), null) }
  }

  override fun shouldShow(): Boolean {
    // The tooltip only qualifies while the bar itself is VISIBLE and a matching mode is set.
    return ((settingsStore.match(Settings.CameraMode::class.java, CameraMode.PHOTO_AUTO) ||
        settingsStore.match(Settings.CameraMode::class.java, CameraMode.PHOTO_BEAUTY))
        && exposureCompensationBar.visibility == View.VISIBLE)
  }

  override fun update(text: String?, value: Int?) {
    text?.let { (view as TextView).text = text }
  }

  override fun makeVisible() {
    // Unlike the bokeh, burst and flash tooltips, this one switches visibility at once without a
    // fade.
    view?.visibility = View.VISIBLE
  }

  override fun makeHidden() {
    view?.visibility = View.GONE
  }

  // Label of the supported value closest to the current compensation
  private fun formatExposureLabel(exposureCompensationValue: Int): String {
    val exposureValues = activity.resources.getStringArray(R.array.pref_camera_exposure_compensation_values)
    val exposureTexts = activity.resources.getStringArray(R.array.pref_camera_exposure_compensation_labels)
    val exposureCompensationRange = cameraStore.getCurrentCapabilities()?.exposureCompensationRange
    val values = ManualControlsFormatter.filterValuesInRange(exposureCompensationRange, exposureValues)
    val labels = ManualControlsFormatter.filterLabelsInRange(exposureCompensationRange, exposureValues, exposureTexts)
    // Order is inferred from the two ends of the filtered list, which needs at least one value
    // left after filtering.
    val descending = values[0].toFloat() > values[values.size - 1].toFloat()
    val exposureValue = values[ManualControlsFormatter.findClosestIndex(values, exposureCompensationValue.toString(), descending)]
    var label = ""
    // Takes the label at the first index holding the closest value. For example, values "-2" to
    // "2" with compensation 1 give index 3 and its label.
    for (i in values.indices) {
      if (values[i] == exposureValue) {
        label = labels[i]
        break
      }
    }
    return label
  }

  private object ExposureCompensationMapper : Function<SettingsState, Int?> {
    override fun apply(settingsState: SettingsState): Int? {
      return settingsState.getValueOf(CaptureSettings.ExposureCompensationInAutoMode::class.java)
    }
  }

}
