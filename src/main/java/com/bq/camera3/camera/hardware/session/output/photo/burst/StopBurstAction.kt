package com.bq.camera3.camera.hardware.session.output.photo.burst

import com.bq.camera3.flux.Action

/**
 * Action to stop a burst capture session.
 */
class StopBurstAction : Action
