/*
 * Dataless action that makes the settings store rebuild defaults, then force auto photo mode and
 * camera "0".
 */
package com.bq.camera3.camera.settings;

import com.bq.camera3.flux.Action;

public class RestoreSettingsToDefaultValuesAction implements Action {

    @Override
    public String toString() {
        return "RestoreSettingsToDefaultValuesAction{" +
                '}';
    }
}
