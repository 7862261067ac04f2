/*
 * Lets a tester edit Lucky Shot settings (a force flag and a number of images to merge), apply
 * them to the shared tuning configuration, and persist them as JSON. The stores are injected in
 * onViewCreated, and the configuration is taken from the photo store's current state. A
 * camera-state subscription picks which of two debug preference files is used. Apply updates the
 * configuration, dispatches it, then writes it to the chosen file. On start, any saved entry is
 * read back into the images field.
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
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.hardware.session.output.photo.capture.CaptureQuality
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsDiskRepository
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.common.MainActivity
import com.bq.camera3.flux.FluxFragment
import com.infinix.bqcamera.R
import timber.log.Timber
import javax.inject.Inject

class LuckyShotTuningFragment : FluxFragment() {

    companion object {
        fun newInstance(): LuckyShotTuningFragment {
            return LuckyShotTuningFragment()
        }
    }

    @Inject
    internal lateinit var photoStore: PhotoStore
    @Inject
    internal lateinit var settingsStore: SettingsStore
    @Inject
    internal lateinit var cameraStore: CameraStore

    lateinit var tuningConfiguration: TuningConfiguration
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.lucky_shot_tuning_fragment, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).setTheme(R.style.SettingsFragmentTheme)
        (activity as MainActivity).component.injectTuningDialog(this)

        // This is the object read from the photo store state. It is updated in place by
        // updateConfigFromViews and then dispatched.
        tuningConfiguration = photoStore.state().tuningConfiguration

        // loadSavedConfig runs after the subscription starts. It can only find preferences if the
        // camera flowable has already emitted a matching state by then.
        setupApplyButton()
        observeCameraState()
        loadSavedConfig()

    }

    /**
     * Only emits while the camera mode setting is PHOTO_AUTO and the camera status is usable. The
     * video stabilization capability is treated as the rear/front switch: true selects the rear
     * preferences file, false the front one. distinctUntilChanged reassigns sharedPreferences only
     * when that value changes.
     */
    private fun observeCameraState() {
        track(cameraStore.flowable()
            .filter {
                settingsStore.match(Settings.CameraMode::class.java, CameraMode.PHOTO_AUTO) && it.status.isUsable
            }
            .map { cameraStore.getCurrentCapabilities()!!.isVideoStabilizationSupported }
            .distinctUntilChanged()
            .filter { activity != null }
            .subscribe({ isRearCamera ->
                sharedPreferences = if (isRearCamera) {
                    activity!!.getSharedPreferences("debug-preferences-rear", Context.MODE_PRIVATE)
                } else {
                    activity!!.getSharedPreferences("debug-preferences-front", Context.MODE_PRIVATE)
                }
            }))
    }

    private fun setupApplyButton() {
        this.requireView().findViewById<Button>(R.id.apply_button).setOnClickListener {
            // A non-numeric images field throws during parsing, before the configuration is
            // updated, dispatched or saved. The user then sees only "Invalid value".
            try {
                applyAndSave()
            } catch (e: NumberFormatException) {
                Toast.makeText(activity, "Invalid value", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            Toast.makeText(activity, "Values updated", Toast.LENGTH_SHORT).show()
        }
    }

    private fun applyAndSave() {
        updateConfigFromViews()
        saveConfiguration(sharedPreferences)
    }

    /**
     * The guard avoids reading an uninitialized lateinit when no camera state has picked a
     * preferences file yet. In that case, the fields keep their layout defaults.
     */
    private fun loadSavedConfig() {
        if (!::sharedPreferences.isInitialized) return
        val saveConfig = sharedPreferences.getString("lucky_shot_config", null)
        //If there is a saved config -> read and show it
        if (saveConfig != null) {
            val savedScenesConfig: CaptureQuality =
                    SettingsDiskRepository.GSON.fromJson(saveConfig, CaptureQuality::class.java)
            showConfiguration(savedScenesConfig)
        }
    }

    /**
     * The text is parsed before the update call runs. For example, "3" passes 3, while "" or "3a"
     * throws NumberFormatException to the click handler.
     */
    private fun updateConfigFromViews() {
        tuningConfiguration.updateLuckyShotConfiguration(
            this.requireView().findViewById<CheckBox>(R.id.force_lucky_shot_checkbox).isChecked,
            this.requireView().findViewById<EditText>(R.id.images_to_merge_edit_text).text.toString()
                .toInt()
        )

        dispatcher.dispatchOnUi(CreateTuningConfigurationAction(tuningConfiguration))
    }

    /**
     * Only the quality value is shown, in the images field. The checkbox is left as it is.
     */
    private fun showConfiguration(captureQuality: CaptureQuality) {
        this.requireView().findViewById<EditText>(R.id.images_to_merge_edit_text)
            .setText(captureQuality.quality.toString())
    }

    /**
     * Serialization and write errors are logged and swallowed, so the click handler still shows
     * "Values updated". apply() commits the edit asynchronously.
     */
    private fun saveConfiguration(preferences: SharedPreferences) {
        try {
            val serialized = SettingsDiskRepository.GSON.toJson(tuningConfiguration.luckyShotConfiguration)
            preferences
                .edit()
                .putString("lucky_shot_config", serialized)
                .apply()

            Timber.v("Saved $serialized")
        } catch (exception: Exception) {
            Timber.v(exception)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
