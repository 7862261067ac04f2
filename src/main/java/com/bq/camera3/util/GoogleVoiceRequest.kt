/*
 * Holds a requested output mode together with the target camera id.
 */
package com.bq.camera3.util

import com.bq.camera3.camera.hardware.session.output.CameraMode

data class GoogleVoiceRequest(val outputMode: CameraMode,
                              val cameraId: String)
