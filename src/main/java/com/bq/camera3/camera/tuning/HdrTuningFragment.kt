/*
 * Inflates the HDR tuning layout and does nothing more. It holds no state, newInstance constructs
 * it with no arguments, and onDestroyView only delegates to the superclass.
 */
package com.bq.camera3.camera.tuning

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bq.camera3.flux.FluxFragment
import com.infinix.bqcamera.R

/**
 * Shows the HDR tuning screen.
 */
class HdrTuningFragment : FluxFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.hdr_tuning_fragment, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(): HdrTuningFragment {
            return HdrTuningFragment()
        }
    }
}
