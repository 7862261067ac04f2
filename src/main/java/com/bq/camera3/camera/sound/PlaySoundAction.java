/*
 * Requests a sound. soundType is one of the type constants in SoundPlayerState, which
 * SoundPlayerStore maps to a sample slot.
 */
package com.bq.camera3.camera.sound;

import com.bq.camera3.flux.Action;

public class PlaySoundAction implements Action {
    public final int soundType;

    public PlaySoundAction(int soundType) {
        this.soundType = soundType;
    }

    @Override
    public String toString() {
        return "PlaySoundAction{" +
                "soundType=" + soundType +
                '}';
    }
}
