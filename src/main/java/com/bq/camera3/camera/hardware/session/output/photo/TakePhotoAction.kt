/*
 * Starts a photo performance measurement from capture parameters, with a secondary constructor
 * that fills in defaults and stamps the current time.
 */
package com.bq.camera3.camera.hardware.session.output.photo

import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType
import com.bq.camera3.camera.hardwarekeys.HardwareKey
import com.bq.camera3.camera.performance.actions.photo.TakePhotoPerformanceStartAction

class TakePhotoAction(val params: TakePhotoParams) : TakePhotoPerformanceStartAction(params) {

    /**
     * Java callers can omit the trailing defaulted arguments; the timestamp is taken when the
     * action is built, not when the capture runs.
     */
    @JvmOverloads
    constructor(photoCaptureType: CaptureType = CaptureType.ANY,
                triggerSource: HardwareKey, flashWillBeFired: Boolean = false, isFirstCapture: Boolean = false, isLowBattery: Boolean = false)
            : this(TakePhotoParams(photoCaptureType, System.currentTimeMillis(), flashWillBeFired, isFirstCapture, isLowBattery, triggerSource))

    override fun toString(): String {
        return "TakePhotoAction{" +
                "params=" + params +
                '}'
    }
}
