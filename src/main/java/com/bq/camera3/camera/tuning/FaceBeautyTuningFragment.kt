/*
 * Provides a screen where face beauty parameters are entered as integers, each enabled by its own
 * checkbox, and pushed as a tuning configuration. onViewCreated injects the photo store before it
 * wires the toolbar and the apply button, so the click handler can read that store. On click,
 * applyTuning reads the current tuning configuration, fills in thirteen values and updates that
 * configuration. It then dispatches the configuration in a CreateTuningConfigurationAction. If a
 * value fails to parse, an error toast is shown instead.
 */
package com.bq.camera3.camera.tuning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import android.widget.Toolbar
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore
import com.bq.camera3.common.MainActivity
import com.bq.camera3.flux.FluxFragment
import com.infinix.bqcamera.R
import javax.inject.Inject

/**
 * Lets the user edit the face beauty tuning values and apply them.
 */
class FaceBeautyTuningFragment : FluxFragment() {

    /**
     * Set by the component injection in onViewCreated; reading it before then throws an
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var photoStore: PhotoStore
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.face_beauty_tuning_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as MainActivity).component.injectTuningListener(this)
        setupApplyButton()
    }
    
    private fun setupApplyButton() {

        // The toolbar is set up here as part of the button setup, so both are configured once per
        // created view.
        setupToolbar()

        view!!.findViewById<Button>(R.id.apply_button).setOnClickListener(object : View.OnClickListener {
              override fun onClick(view: View?) {
                // If any checked field holds a non-integer, such as an empty field or "12a", toInt
                // throws before the update and the dispatch. In that case nothing is applied and
                // only the error toast appears.
                try {
                    applyTuning()
                } catch (e: NumberFormatException) {
                    Toast.makeText(activity, "Invalid value", Toast.LENGTH_SHORT).show()
                    return
                }
                   // This success toast is reached only when applyTuning returns without throwing.
                   Toast.makeText(activity, this@FaceBeautyTuningFragment.getString(R.string.tuning_fragment_values_updated_text),
                           Toast.LENGTH_SHORT).show()
              }
        })
    }

    private fun applyTuning() {
        // The same object read from the current state is the one updated and dispatched below.
        val tuningConfiguration = photoStore.state().tuningConfiguration

        // Face beauty
        val faceSoften = if (view!!.findViewById<CheckBox>(R.id.face_soften_checkbox).isChecked) view!!.findViewById<EditText>(R.id.face_soften_edit_text).text.toString().toInt() else 0
        // Each value comes from its text field only while its checkbox is checked; otherwise a
        // default is used. For example, face whiten checked with "30" gives 30, and unchecked
        // gives 0 whatever the field holds.
        val faceWhiten = if (view!!.findViewById<CheckBox>(R.id.face_whiten_checkbox).isChecked) view!!.findViewById<EditText>(R.id.face_whiten_edit_text).text.toString().toInt() else 0
        val eyeEnlargement = if (view!!.findViewById<CheckBox>(R.id.eye_enlargement_checkbox).isChecked) view!!.findViewById<EditText>(R.id.eye_enlargement_edit_text).text.toString().toInt() else 0
        val faceSlender = if (view!!.findViewById<CheckBox>(R.id.face_slender_checkbox).isChecked) view!!.findViewById<EditText>(R.id.face_slender_edit_text).text.toString().toInt() else 0
        val deblemish = if (view!!.findViewById<CheckBox>(R.id.deblemish_checkbox).isChecked) view!!.findViewById<EditText>(R.id.deblemish_edit_text).text.toString().toInt() else 0
        val eyeBrighten = if (view!!.findViewById<CheckBox>(R.id.eye_brighten_checkbox).isChecked) view!!.findViewById<EditText>(R.id.eye_brighten_edit_text).text.toString().toInt() else 0
        val depouch = if (view!!.findViewById<CheckBox>(R.id.depouch_checkbox).isChecked) view!!.findViewById<EditText>(R.id.depouch_edit_text).text.toString().toInt() else 0

        val teethWhiten = if (view!!.findViewById<CheckBox>(R.id.teeth_whiten_checkbox).isChecked) view!!.findViewById<EditText>(R.id.teeth_whiten_edit_text).text.toString().toInt() else 0
        val noseHighlight = if (view!!.findViewById<CheckBox>(R.id.nose_highlight_checkbox).isChecked) view!!.findViewById<EditText>(R.id.nose_highlight_edit_text).text.toString().toInt() else 0
        val lipBeauty = if (view!!.findViewById<CheckBox>(R.id.lip_beauty_checkbox).isChecked) view!!.findViewById<EditText>(R.id.lip_beauty_edit_text).text.toString().toInt() else 0

        // Unlike the others, skin style and auto skin default to 50 when their checkbox is
        // unchecked.
        val skinStyle = if (view!!.findViewById<CheckBox>(R.id.skin_style_checkbox).isChecked) view!!.findViewById<EditText>(R.id.skin_style_edit_text).text.toString().toInt() else 50
        val autoSkin = if (view!!.findViewById<CheckBox>(R.id.auto_skin_checkbox).isChecked) view!!.findViewById<EditText>(R.id.auto_skin_edit_text).text.toString().toInt() else 50
        val autoSkinToneColor = if (view!!.findViewById<CheckBox>(R.id.auto_skin_tone_color_checkbox).isChecked) view!!.findViewById<EditText>(R.id.auto_skin_tone_color_edit_text).text.toString().toInt() else 0

        tuningConfiguration.updateFaceBeautyConfiguration(faceSoften, faceWhiten, eyeEnlargement, faceSlender, deblemish, eyeBrighten, depouch, teethWhiten, noseHighlight, lipBeauty, skinStyle, autoSkin, autoSkinToneColor)
        dispatcher.dispatchOnUi(CreateTuningConfigurationAction(tuningConfiguration))
    }
    
    private fun setupToolbar() {
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(resources.getDrawable(R.drawable.ic_arrow_back_dark))
        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // The title is fixed text, not a string resource, unlike the success toast message.
        view!!.findViewById<Toolbar>(R.id.toolbar).title = "Face Beauty tuning"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
