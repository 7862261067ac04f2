/*
 * Lets a user view and edit the photosolid tuning values of the photo pipeline one region at a
 * time, and keeps those values separately for each camera. onViewCreated takes the
 * tuningConfiguration from the photo store's state and starts watching the camera store, which
 * chooses a rear or front preferences file. It then fills the form from the current region and
 * wires up the controls. Picking a region radio button loads that region's saved JSON, or the
 * device profile's default when nothing is saved, and the two table dialogs replace noise
 * reduction tables in memory. The apply button parses every field into tuningConfiguration,
 * dispatches it, stores the region as JSON under its button index and pushes all stored regions
 * back into the device's region selector.
 */
package com.bq.camera3.camera.tuning

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import com.infinix.bqcamera.R.id as ViewIds
import com.bq.camera3.camera.hardware.CameraStore
import com.bq.camera3.camera.hardware.session.output.CameraMode
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidConfig
import com.bq.camera3.camera.settings.Settings
import com.bq.camera3.camera.settings.SettingsDiskRepository
import com.bq.camera3.camera.settings.SettingsStore
import com.bq.camera3.common.MainActivity
import com.bq.camera3.flux.FluxFragment
import com.bq.camera3.util.DeviceUtils
import com.google.gson.Gson
import com.infinix.bqcamera.R
import timber.log.Timber
import javax.inject.Inject

/**
 * Its stores are injected in onViewCreated, so nothing may use them before that point.
 */
class TuningFragment : FluxFragment() {
    @Inject lateinit var photoStore: PhotoStore
    @Inject lateinit var cameraStore: CameraStore
    @Inject lateinit var settingsStore: SettingsStore

    /**
     * populateFields, both table dialogs and readInputs all write into its
     * photosolidConfigurationRegion, and that object is what saveConfiguration serializes.
     */
    lateinit var tuningConfiguration: TuningConfiguration
    /**
     * Assigned only by the camera store subscription, so it stays uninitialized until a usable
     * camera in PHOTO_AUTO mode has been seen; the region listener checks for that before reading
     * it.
     */
    lateinit var sharedPreferences: SharedPreferences


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.photosolid_tuning_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).component.injectTuningOptions(this)

        // The cast assumes the photo store's state is a PhotoState.
        tuningConfiguration = (photoStore.state() as PhotoState).tuningConfiguration

        observeCameraStore()
        // The form is filled from the in-memory region first; setUpListeners then checks the first
        // region button, which can overwrite these fields with stored or default values for that
        // region.
        showPhotosolidRegion()
        setUpListeners()

    }

    private fun setUpListeners() {
        // Nothing changes on a parse error, because readInputs parses every field before it calls
        // updatePhotosolidConfiguration. A NumberFormatException from any field ends at the
        // "Invalid value" toast, with tuningConfiguration untouched and nothing saved.
        view!!.findViewById<Button>(ViewIds.apply_button).setOnClickListener {
            try {
                applyAndSave()
            } catch (e: NumberFormatException) {
                Toast.makeText(activity, "Invalid value", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            Toast.makeText(activity, getString(R.string.tuning_fragment_values_updated_text), Toast.LENGTH_SHORT).show()
        }

        // i is the newly checked id; after clearCheck it is -1, findViewById finds no button, and
        // the listener returns early.
        view!!.findViewById<RadioGroup>(ViewIds.region_radio_group).setOnCheckedChangeListener { radioGroup, i ->
            val radioButton = radioGroup.findViewById<RadioButton>(i) ?: return@setOnCheckedChangeListener
            if (!::sharedPreferences.isInitialized) return@setOnCheckedChangeListener
            // The key is the button's index as text, so the third button reads key "2".
            val json = sharedPreferences.getString(getRegionKey(radioButton), null)
            if(json != null) {
                val config =  SettingsDiskRepository.GSON.fromJson<PhotosolidConfig>(json, PhotosolidConfig::class.java)
                populateFields(config)
                Timber.d("Stored photosolid region preferences: $json")
            } else {
                // The default lookup uses isVideoStabilizationSupported as the rear-camera flag,
                // the same flag observeCameraStore uses to pick the preferences file.
                val index = view!!.findViewById<RadioGroup>(ViewIds.region_radio_group).indexOfChild(radioButton)
                loadDefaultRegion(index, cameraStore.currentCapabilities!!.isVideoStabilizationSupported)
            }
        }
        // Clearing first makes the following check a real change, so the listener runs for the
        // first button even if it was already checked.
        view!!.findViewById<RadioGroup>(ViewIds.region_radio_group).clearCheck()
        view!!.findViewById<RadioGroup>(ViewIds.region_radio_group).check(R.id.region_radio_button_1)


        // The table has 11 entries: slot 0 is always 0 and slots 1 to 10 come from the ten inputs,
        // so "0.5" in img1 gives table[1] = 0.5f. The result only replaces the in-memory luma
        // table, which reaches preferences the next time apply is pressed because readInputs
        // passes the current tables through.
        view!!.findViewById<Button>(ViewIds.luma_table_button).setOnClickListener {
            val tableView = View.inflate(activity, R.layout.photosolid_table_layout, null)
            AlertDialog.Builder(activity!!)
                    .setTitle("Luma noise reduction table")
                    .setView(tableView)
                    .setPositiveButton(R.string.tuning_fragment_apply_button_text,
                            DialogInterface.OnClickListener { _, _ ->
                                val table = FloatArray(11)
                                table[0] = 0f
                                // Empty or non-numeric input closes the dialog and leaves the
                                // table as it was.
                                table[1] = tableView.findViewById<EditText>(ViewIds.img1_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[2] = tableView.findViewById<EditText>(ViewIds.img2_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[3] = tableView.findViewById<EditText>(ViewIds.img3_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[4] = tableView.findViewById<EditText>(ViewIds.img4_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[5] = tableView.findViewById<EditText>(ViewIds.img5_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[6] = tableView.findViewById<EditText>(ViewIds.img6_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[7] = tableView.findViewById<EditText>(ViewIds.img7_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[8] = tableView.findViewById<EditText>(ViewIds.img8_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[9] = tableView.findViewById<EditText>(ViewIds.img9_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                table[10] = tableView.findViewById<EditText>(ViewIds.img10_value).text.toString().toFloatOrNull() ?: return@OnClickListener
                                tuningConfiguration.photosolidConfigurationRegion.lumaNoiseReductionTable = table
                            })
                    .create()
                    .show()
        }

        // Uses the same layout and table shape as the luma dialog but parses integers, so a value
        // such as "1.5" fails toIntOrNull and the dialog closes with the chroma table unchanged.
        view!!.findViewById<Button>(ViewIds.chroma_table_button).setOnClickListener {
            val tableView = View.inflate(activity, R.layout.photosolid_table_layout, null)
            AlertDialog.Builder(activity!!)
                    .setTitle("Chroma noise reduction table")
                    .setView(tableView)
                    .setPositiveButton(R.string.tuning_fragment_apply_button_text,
                            DialogInterface.OnClickListener{ _, _ ->
                                val table = IntArray(11)
                                table[0] = 0
                                table[1] = tableView.findViewById<EditText>(ViewIds.img1_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[2] = tableView.findViewById<EditText>(ViewIds.img2_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[3] = tableView.findViewById<EditText>(ViewIds.img3_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[4] = tableView.findViewById<EditText>(ViewIds.img4_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[5] = tableView.findViewById<EditText>(ViewIds.img5_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[6] = tableView.findViewById<EditText>(ViewIds.img6_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[7] = tableView.findViewById<EditText>(ViewIds.img7_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[8] = tableView.findViewById<EditText>(ViewIds.img8_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[9] = tableView.findViewById<EditText>(ViewIds.img9_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                table[10] = tableView.findViewById<EditText>(ViewIds.img10_value).text.toString().toIntOrNull() ?: return@OnClickListener
                                tuningConfiguration.photosolidConfigurationRegion.chromaNoiseReductionTable = table
                            })
                    .create()
                    .show()

        }
    }

    /**
     * Only camera states that arrive while the mode setting is PHOTO_AUTO and the camera is usable
     * get through. The stabilization-support flag is taken as the rear-camera flag, and
     * distinctUntilChanged reassigns the preferences file only when that flag flips. The activity
     * check keeps the !! calls below from running without an activity.
     */
    private fun observeCameraStore() {
        track(cameraStore.flowable()
                .filter { s ->
                    settingsStore.match(Settings.CameraMode::class.java, CameraMode.PHOTO_AUTO)
                            && s.status.isUsable
                }
                .map { _ -> cameraStore.currentCapabilities!!.isVideoStabilizationSupported }
                .distinctUntilChanged()
                .filter { _ -> activity != null }
                .subscribe { rearCamera ->
                    sharedPreferences = if(rearCamera) {
                        activity!!.getSharedPreferences("debug-preferences-rear",
                                Context.MODE_PRIVATE)
                    } else {
                        activity!!.getSharedPreferences("debug-preferences-front",
                                Context.MODE_PRIVATE)
                    }
                })
    }

    /**
     * index is the radio button's position and must be within the list returned for that camera
     * side. The region is only shown through populateFields and is not saved until apply is
     * pressed.
     */
    private fun loadDefaultRegion(index: Int, rear: Boolean) {
        val selector = DeviceUtils.getDeviceProfile().regionSelectorProvider.get()!!
        val region = selector.getRegions(rear)[index]
        Timber.d("Load default region: $region")
        populateFields(region)
    }

    /**
     * readInputs both updates and dispatches before anything is saved, so a parse error stops all
     * three steps. sharedPreferences must already have been set by the camera subscription.
     */
    private fun applyAndSave() {
        readInputs()
        saveConfiguration(sharedPreferences)
    }

    private fun showPhotosolidRegion() {
        populateFields(tuningConfiguration.photosolidConfigurationRegion)
    }

    /**
     * Every text field goes through a throwing conversion, so one empty or malformed value throws
     * NumberFormatException before any state changes. For example, "12.5" in the ISO field fails
     * toInt.
     */
    private fun readInputs() {
        val autoScaling =
            view!!.findViewById<CheckBox>(ViewIds.auto_scaling_checkbox).isChecked
        val edgeEnhancement =
            view!!.findViewById<CheckBox>(ViewIds.edge_enhancement).isChecked
        val isForcePhotosolid =
            view!!.findViewById<CheckBox>(ViewIds.force_photosolid_checkbox).isChecked
        val dumpPhotosolidPics =
            view!!.findViewById<CheckBox>(ViewIds.dump_photosolid_pics_checkbox).isChecked
        val disablePhotosolid =
            view!!.findViewById<CheckBox>(ViewIds.disable_photosolid_checkbox).isChecked
        val minIsoImages =
            view!!.findViewById<EditText>(ViewIds.min_iso_images_edit_text).text.toString().toInt()
        val blurDetectionLevel =
            view!!.findViewById<EditText>(ViewIds.blur_detection_level_text).text.toString().toFloat()
        val totalImages =
            view!!.findViewById<EditText>(ViewIds.total_images_text).text.toString().toInt()
        val mergeImages = view!!.findViewById<EditText>(ViewIds.number_of_merge_images_edit_text).text.toString().toInt()
        val texturePreservationLevel =
            view!!.findViewById<EditText>(ViewIds.texture_preservation_level_text).text.toString().toInt()
        val lumaNoiseReductionCoeff =
            view!!.findViewById<EditText>(ViewIds.luma_noise_reduction_coeff_text).text.toString().toFloat()
        val chromaNoiseReductionCoeff =
            view!!.findViewById<EditText>(ViewIds.chroma_edit_text).text.toString().toFloat()
        val chromaNoiseReductionIteration =
            view!!.findViewById<EditText>(ViewIds.chroma_iteration_edit_text).text.toString().toInt()
        val saturationLevel =
            view!!.findViewById<EditText>(ViewIds.saturation_edit_text).text.toString().toInt()
        val sharpness =
            view!!.findViewById<EditText>(ViewIds.sharpness_edit_text).text.toString().toInt()
        val sharpnessEnhanceThreshold =
            view!!.findViewById<EditText>(ViewIds.sharpness_threshold_edit_text).text.toString().toDouble()
        val enhanceScales1 = view!!.findViewById<EditText>(ViewIds.enhance_edit_text).text.toString().toFloat()
        val enhanceScales2 = view!!.findViewById<EditText>(ViewIds.enhance2_edit_text).text.toString().toFloat()
        val gain = view!!.findViewById<EditText>(ViewIds.gain_edit_text).text.toString().toInt()
        val gamma = view!!.findViewById<EditText>(ViewIds.gamma_edit_text).text.toString().toInt()
        val contrast = view!!.findViewById<EditText>(ViewIds.contrast_edit_text).text.toString().toInt()
        val weakUvnrIteration = view!!.findViewById<EditText>(ViewIds.weak_uvr_edit_text).text.toString().toInt()
        val gaussBlurSigma =
            view!!.findViewById<EditText>(ViewIds.gauss_blur_edit_text).text.toString().toInt()

        // The tables are not form fields; they carry over whatever the dialogs or the last
        // populateFields stored in the region.
        val lumaNoiseReductionTable =
            tuningConfiguration.photosolidConfigurationRegion.lumaNoiseReductionTable
        val chromaNoiseReductionTable =
            tuningConfiguration.photosolidConfigurationRegion.chromaNoiseReductionTable

        tuningConfiguration.updatePhotosolidConfiguration(autoScaling,
                edgeEnhancement,
                isForcePhotosolid,
                dumpPhotosolidPics,
                disablePhotosolid,
                minIsoImages,
                blurDetectionLevel,
                totalImages,
                mergeImages,
                texturePreservationLevel,
                lumaNoiseReductionCoeff,
                chromaNoiseReductionCoeff,
                chromaNoiseReductionIteration,
                saturationLevel,
                sharpness,
                sharpnessEnhanceThreshold,
                enhanceScales1,
                enhanceScales2,
                gain,
                gamma,
                contrast,
                weakUvnrIteration,
                gaussBlurSigma,
                lumaNoiseReductionTable,
                chromaNoiseReductionTable)

        // The action carries the same object that updatePhotosolidConfiguration just changed.
        dispatcher.dispatchOnUi(CreateTuningConfigurationAction(tuningConfiguration))
    }

    /**
     * Writes every field as text and also replaces both in-memory tables, so loading a region
     * changes what the next apply saves, tables included. The auto scaling box is checked only
     * when autoScaling equals 1.
     */
    private fun populateFields(config: PhotosolidConfig) {
        view!!.findViewById<EditText>(ViewIds.min_iso_images_edit_text).setText(config.minIso.toString())
        view!!.findViewById<EditText>(ViewIds.total_images_text).setText(config.numImages.toString())
        view!!.findViewById<CheckBox>(ViewIds.auto_scaling_checkbox).isChecked = config.autoScaling == 1
        view!!.findViewById<EditText>(ViewIds.blur_detection_level_text).setText(config.blur.toString())
        view!!.findViewById<EditText>(ViewIds.number_of_merge_images_edit_text).setText(config.numImages.toString())
        view!!.findViewById<EditText>(ViewIds.texture_preservation_level_text).setText(config.texturePreservation.toString())
        view!!.findViewById<EditText>(ViewIds.luma_noise_reduction_coeff_text).setText(config.lumaNoiseReduction.toString())
        view!!.findViewById<EditText>(ViewIds.chroma_edit_text).setText(config.chromaNoiseReduction.toString())
        view!!.findViewById<EditText>(ViewIds.chroma_iteration_edit_text).setText(config.chromaNoiseReductionIteration.toString())
        view!!.findViewById<EditText>(ViewIds.saturation_edit_text).setText(config.saturationLevel.toString())
        view!!.findViewById<EditText>(ViewIds.sharpness_edit_text).setText(config.sharpness.toString())
        view!!.findViewById<EditText>(ViewIds.sharpness_threshold_edit_text).setText(config.sharpnessEnhanceThreshold.toString())
        view!!.findViewById<EditText>(ViewIds.enhance_edit_text).setText(config.enhanceScales1.toString())
        view!!.findViewById<EditText>(ViewIds.enhance2_edit_text).setText(config.enhanceScales2.toString())
        view!!.findViewById<EditText>(ViewIds.gain_edit_text).setText(config.gain.toString())
        view!!.findViewById<EditText>(ViewIds.gamma_edit_text).setText(config.gamma.toString())
        view!!.findViewById<EditText>(ViewIds.contrast_edit_text).setText(config.contrast.toString())
        view!!.findViewById<EditText>(ViewIds.weak_uvr_edit_text).setText(config.weakUvnrIteration.toString())
        view!!.findViewById<EditText>(ViewIds.gauss_blur_edit_text).setText(config.gaussBlurSigma.toString())
        tuningConfiguration.photosolidConfigurationRegion.lumaNoiseReductionTable = config.lumaNoiseReductionTable
        tuningConfiguration.photosolidConfigurationRegion.chromaNoiseReductionTable = config.chromaNoiseReductionTable
    }

    /**
     * The key is the index of the checked region button, and commit writes synchronously before
     * restoreStoredRegions reads every entry back. Any exception, including one from finding no
     * checked button, is only logged, so the apply handler still shows its success toast.
     */
    private fun saveConfiguration(preferences: SharedPreferences) {
        try {
            val gson = SettingsDiskRepository.GSON
            val json = gson.toJson(tuningConfiguration.photosolidConfigurationRegion)
            val selectedRegion = getRegionKey(view!!.findViewById(view!!
                    .findViewById<RadioGroup>(ViewIds.region_radio_group).checkedRadioButtonId)!!)
            preferences.edit().putString(selectedRegion, json).commit()
            restoreStoredRegions()
            Timber.d("Saved $json")
        } catch (e: Exception) {
            Timber.e(e)
        }

    }

    /**
     * Treats every entry in the current camera's file as a region index mapped to JSON. Key "2"
     * becomes region 2, and its JSON is parsed into a PhotosolidConfig and set on the device
     * profile's selector. A key that is not an integer throws, and saveConfiguration's catch logs
     * it.
     */
    private fun restoreStoredRegions() {
        val gson = Gson()
        for (entry in sharedPreferences.all.entries) {
            val region = entry.key.toInt()
            val config =  gson.fromJson(entry.value.toString(), PhotosolidConfig::class.java)
            val selector = DeviceUtils.getDeviceProfile().regionSelectorProvider.get()!!
            selector.setRegion(region, config)
        }
    }

    // Regions are stored under the index of their radio button in the group.
    private fun getRegionKey(button: RadioButton)
            = view!!.findViewById<RadioGroup>(ViewIds.region_radio_group).indexOfChild(button).toString()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; all state comes from injection and the stores once the view exists.
         */
        fun create(): TuningFragment {
            return TuningFragment()
        }
    }
}
