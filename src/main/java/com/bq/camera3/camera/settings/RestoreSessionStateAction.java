/*
 * Dataless action the settings store dispatches, then handles by clearing its session-restart
 * flag.
 */
package com.bq.camera3.camera.settings;

import com.bq.camera3.flux.Action;

public class RestoreSessionStateAction implements Action {

    @Override
    public String toString() {
        return "RestoreSessionStateAction{" +
                '}';
    }
}
