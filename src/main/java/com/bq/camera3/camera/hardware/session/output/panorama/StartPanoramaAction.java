/*
 * Requests the start of a panorama capture and records which hardware key triggered it;
 * PanoramaStore acts on it only in panorama mode, and toString includes the key.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.flux.Action;

/**
 * Action that informs when a panorama is started.
 */
public class StartPanoramaAction implements Action {

    public final HardwareKey triggerSource;

    public StartPanoramaAction(HardwareKey triggerSource) {
        this.triggerSource = triggerSource;

    }

    @Override
    public String toString() {
        return "StartPanoramaAction{" +
                "triggerSource=" + triggerSource +
                '}';
    }
}
