/*
 * Payload-free flux action; the lock plugin dispatches it whenever AF is not already LOCKED.
 */
package com.bq.camera3.camera.hardware.focusandexposure;

import com.bq.camera3.flux.Action;

/**
 * Request AF-Locked state.
 */
public class RequestAfLockAction implements Action {

    @Override
    public String toString() {
        return "RequestAfLockAction{}";
    }
}
