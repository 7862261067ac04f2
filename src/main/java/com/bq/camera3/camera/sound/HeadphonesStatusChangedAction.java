/*
 * Carries a headset plug or unplug event from SoundPlayerPlugin's receiver. SoundPlayerStore then
 * rebuilds its sound pool on the audio stream that matches the new state.
 */
package com.bq.camera3.camera.sound;

import com.bq.camera3.flux.Action;

public class HeadphonesStatusChangedAction implements Action {
    public final boolean headphonesPlugged;

    public HeadphonesStatusChangedAction(boolean headphonesPlugged) {
        this.headphonesPlugged = headphonesPlugged;
    }

    @Override
    public String toString() {
        return "HeadphonesStatusChangedAction{" +
                "headphonesPlugged=" + headphonesPlugged +
                '}';
    }
}
