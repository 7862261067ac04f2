/*
 * Action requesting that video recording start, recording which hardware key triggered it.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.flux.Action;

public class StartVideoRecordingAction implements Action {

    public final HardwareKey triggerSource;

    public StartVideoRecordingAction(HardwareKey triggerSource) {
        this.triggerSource = triggerSource;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StartVideoRecordingAction{");
        // The key is appended through String.valueOf, so a null trigger source prints as "null".
        sb.append("triggerSource=").append(triggerSource);
        sb.append('}');
        return sb.toString();
    }
}
