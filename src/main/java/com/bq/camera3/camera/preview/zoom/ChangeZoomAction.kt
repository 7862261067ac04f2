package com.bq.camera3.camera.preview.zoom

import com.bq.camera3.flux.Action

/**
 * Change the current zoom
 */
class ChangeZoomAction(val newZoomValue: Float) : Action
