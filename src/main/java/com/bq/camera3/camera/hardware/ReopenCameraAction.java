/*
 * Payload-free request to close and then reopen the camera; the store ignores it without camera
 * permission.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.flux.Action;

public class ReopenCameraAction implements Action {

    @Override
    public String toString() {
        return "ReopenCameraAction{}";
    }
}
