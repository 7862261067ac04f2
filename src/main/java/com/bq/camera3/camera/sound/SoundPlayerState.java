/*
 * Snapshot of the sound player: the pool, one sample slot per sound resource, what is playing or
 * waiting to play, the pool status and whether headphones are plugged. SoundPlayerStore replaces
 * the snapshot with a copy on every change.
 */
package com.bq.camera3.camera.sound;

import android.media.SoundPool;

import java.util.Arrays;

public class SoundPlayerState {

    /**
     * Sound type values, which are not array indexes. For example, BEEP_BURST (8) and
     * SHUTTER_PHOTO (5) share slot 4 in soundIds.
     */
    public static final int FOCUS_COMPLETE = 0;
    public static final int PANORAMA = 1;
    public static final int PANORAMA_FINALIZED = 2;
    public static final int VIDEO_RECORD_START = 3;
    public static final int VIDEO_RECORD_STOP = 4;
    public static final int SHUTTER_PHOTO = 5;
    public static final int BEEP_BURST = 8;
    public static final int BEEP_ONCE = 6;
    public static final int BEEP_TWICE = 7;

    /**
     * Null until the pool is built, and null again after release.
     */
    public SoundSample[] soundIds;

    /**
     * -1 means no sound; any other value is a type constant.
     */
    public int soundBeingPlayed = -1;
    public int soundPendingToPlay = -1;

    public Status status = Status.IDLE;

    public SoundPool soundPool;

    public boolean headphonesPlugged;

    public SoundPlayerState() {
    }

    /**
     * Shallow copy: the soundIds array, its SoundSample objects and the pool are shared, so
     * changing a sample through a copy also changes it in the original.
     */
    public SoundPlayerState(SoundPlayerState previous) {
        this.soundIds = previous.soundIds;
        this.soundBeingPlayed = previous.soundBeingPlayed;
        this.soundPendingToPlay = previous.soundPendingToPlay;
        this.status = previous.status;
        this.soundPool = previous.soundPool;
        this.headphonesPlugged = previous.headphonesPlugged;
    }

    @Override
    public String toString() {
        return "SoundPlayerState{" +
                "soundIdsList=" + Arrays.toString(soundIds) +
                ", soundBeingPlayed=" + soundBeingPlayed +
                ", soundPendingToPlay=" + soundPendingToPlay +
                ", status=" + status +
                ", soundPool=" + soundPool +
                ", headphonesPlugged=" + headphonesPlugged +
                '}';
    }

    public enum Status {
        IDLE,   // Pool not yet initialized, released, or paused
        READY,  // Pool initialized and able to play sounds
        PLAYING // A sound is being played
    }

}
