package com.bq.camera3.camera.hardware.session.output.photo.burst

import com.bq.camera3.camera.hardwarekeys.HardwareKey
import com.bq.camera3.flux.Action

/**
 * Action to start a burst photo capture session.
 */
data class TakeBurstAction(val triggerSource: HardwareKey) : Action
