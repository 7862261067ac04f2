/*
 * Provides a form for editing WDR tuning values. The form starts from the tuning configuration
 * held in the photo store's state. A subscription on the settings store picks the rear or front
 * preferences file from the current camera id, and loadSavedConfig fills the text fields from the
 * JSON saved there. The apply button parses the fields, updates the shared configuration,
 * dispatches it as an action and then saves the WDR part as JSON. In onViewCreated, injection must
 * come before the photo store is read, and the settings subscription must come before
 * loadSavedConfig, because that subscription assigns sharedPreferences.
 */
package com.bq.camera3.camera.tuning

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import io.reactivex.functions.Function
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.SessionStore
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.hardware.session.output.photo.wdr.WdrConfiguration
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsState
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.common.MainActivity
import com.bq.camera3.flux.FluxFragment
import com.google.gson.Gson
import timber.log.Timber
import com.infinix.bqcamera.R

class WdrTuningFragment : FluxFragment() {

  companion object {

    fun newInstance() = WdrTuningFragment()
  }

  /**
   * These stores are filled in by injectTuningPreview in onViewCreated; reading one earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var photoStore: PhotoStore
  lateinit var cameraStore: CameraStore
  lateinit var sessionStore: SessionStore
  lateinit var settingsStore: SettingsStore

  lateinit var tuningConfiguration: TuningConfiguration

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    return inflater.inflate(R.layout.wdr_tuning_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val activity = activity as MainActivity
    activity.component.injectTuningPreview(this)

    // The configuration object is updated in place by applyTuningValues and then dispatched.
    tuningConfiguration = photoStore.state().tuningConfiguration

    observeSettingsChanges()
    setupApplyButton()
    loadSavedConfig()
  }

  private fun setupApplyButton() {
    requireView().findViewById<Button>(R.id.apply_button).setOnClickListener {
      try {
        saveConfiguration()
      } catch (e: NumberFormatException) {
        Timber.v(e)
        return@setOnClickListener
      }
      Toast.makeText(
        activity,
        getString(R.string.tuning_fragment_values_updated_text),
        Toast.LENGTH_SHORT
      ).show()
    }
  }

  private fun observeSettingsChanges() {
    // distinctUntilChanged reassigns the preferences only when the camera id changes, and the
    // filter drops events once the activity is gone so the activity!! calls below do not throw.
    track(settingsStore.flowable()
      .map(CameraIdMapper)
      .distinctUntilChanged()
      .filter { activity != null }
      .subscribe {
        // Camera id "0" selects the rear preferences file; any other id selects the front one.
        sharedPreferences = when (it) {
          "0" -> activity!!.getSharedPreferences("debug-preferences-rear", Context.MODE_PRIVATE)
          else -> activity!!.getSharedPreferences("debug-preferences-front", Context.MODE_PRIVATE)
        }
      })
  }

  private object CameraIdMapper : Function<SettingsState, String> {

    override fun apply(state: SettingsState): String {
      return state.getValueOf(Settings.CameraId::class.java)
    }
  }

  private fun loadSavedConfig() {
    // When the key is missing, nothing is filled in and the fields keep their layout defaults.
    sharedPreferences.getString("wdr_config", null)?.let {
      populateFields(gson.fromJson(it, WdrConfiguration::class.java))
    }
  }

  private fun saveConfiguration() {
    // Values are applied before they are saved, so the saved JSON matches the configuration just
    // dispatched.
    applyTuningValues()
    persistConfig(sharedPreferences)
  }

  private fun applyTuningValues() {
    val forceWdr: Boolean = requireView().findViewById<CheckBox>(R.id.force_wdr).isChecked
    val sigmaLevel: Int = requireView().findViewById<EditText>(R.id.sigma_level_edit_text).text.toString().toInt()
    val shadowContrastLevel: Int = requireView().findViewById<EditText>(R.id.shadow_contrast_edit_text).text.toString().toInt()
    val highlightContrastLevel: Int = requireView().findViewById<EditText>(R.id.highlight_contrast_edit_text).text.toString().toInt()
    val gainLevel: Int = requireView().findViewById<EditText>(R.id.gain_edit_text).text.toString().toInt()

    tuningConfiguration.updateWdrConfiguration(forceWdr,
      sigmaLevel,
      shadowContrastLevel,
      highlightContrastLevel,
      gainLevel)


    // The same tuningConfiguration instance read from the photo store is sent, now carrying the
    // new WDR values.
    dispatcher.dispatchOnUi(CreateTuningConfigurationAction(tuningConfiguration))
  }

  private fun populateFields(c: WdrConfiguration) {
    requireView().findViewById<EditText>(R.id.sigma_level_edit_text).setText(c.sigmaLevel.toString())
    requireView().findViewById<EditText>(R.id.shadow_contrast_edit_text).setText(c.shadowContrastLevel.toString())
    requireView().findViewById<EditText>(R.id.highlight_contrast_edit_text).setText(c.highlightContrastLevel.toString())
    requireView().findViewById<EditText>(R.id.gain_edit_text).setText(c.gainLevel.toString())
  }

  private val gson by lazy { Gson() }
  /**
   * Points at whichever preferences file matches the most recent camera id from the settings
   * subscription.
   */
  lateinit var sharedPreferences: SharedPreferences

  private fun persistConfig(preferences: SharedPreferences) {
    try {
      // Only wdrConfiguration is serialized, which is the shape loadSavedConfig parses back as
      // WdrConfiguration. Any exception is logged and the save is skipped.
      val json = gson.toJson(tuningConfiguration.wdrConfiguration)
      // apply() commits the edit in memory and writes it to disk in the background.
      preferences.edit().putString("wdr_config", json).apply()
      Timber.v("Saved $json")
    } catch (e: Exception) {
      Timber.v(e)
    }
  }
}
