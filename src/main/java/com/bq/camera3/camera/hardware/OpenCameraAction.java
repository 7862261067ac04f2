/*
 * Payload-free request to open the camera; the store ignores it without permission or between a
 * pause and the next resume.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.flux.Action;

public class OpenCameraAction implements Action {

    @Override
    public String toString() {
        return "OpenCameraAction{}";
    }
}
