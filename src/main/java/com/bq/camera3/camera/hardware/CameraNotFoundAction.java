/*
 * Payload-free action dispatched when the found camera count differs from the device profile; the
 * store then sets NOT_FOUND.
 */
package com.bq.camera3.camera.hardware;

import com.bq.camera3.flux.Action;

public class CameraNotFoundAction implements Action {

    @Override
    public String toString() {
        return "CameraNotFoundAction{}";
    }
}
