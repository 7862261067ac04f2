package com.bq.camera3.camera.hardware.session.output.photo.burst

import com.bq.camera3.flux.Action

/**
 * Action to update the burst counter with the current index.
 */
data class UpdateBurstCounterAction(
        val index: Int
) : Action
