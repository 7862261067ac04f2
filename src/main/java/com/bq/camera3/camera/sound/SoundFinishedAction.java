/*
 * Dispatched 100 ms after SoundPlayerStore starts a sound. On receiving it, the store clears the
 * playing sound and returns to READY.
 */
package com.bq.camera3.camera.sound;

import com.bq.camera3.flux.Action;

public class SoundFinishedAction implements Action {
    public final int soundTypePlayed;

    public SoundFinishedAction(int soundTypePlayed) {
        this.soundTypePlayed = soundTypePlayed;
    }

    @Override
    public String toString() {
        return "SoundFinishedAction{" +
                "soundTypePlayed=" + soundTypePlayed +
                '}';
    }
}
