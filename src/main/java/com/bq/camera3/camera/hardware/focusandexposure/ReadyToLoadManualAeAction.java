/*
 * Payload-free flux action; toString returns a fixed label with empty braces.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import com.bq.camera3.flux.Action;

public class ReadyToLoadManualAeAction implements Action {

    @Override
    public String toString() {
        return "ReadyToLoadManualAeAction{}";
    }
}
