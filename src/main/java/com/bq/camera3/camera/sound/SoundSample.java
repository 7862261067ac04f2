/*
 * Pairs a SoundPool sample id with whether its load has completed. SoundPlayerStore sets the id to
 * 0 to mark a failed load that must be retried.
 */
package com.bq.camera3.camera.sound;

public class SoundSample {
    private int sampleId = 0;
    private boolean loaded = false;

    public SoundSample(int sampleId, boolean loaded){
        this.sampleId = sampleId;
        this.loaded = loaded;
    }

    public int getSampleId() {
        return sampleId;
    }

    public void setSampleId(int sampleId) {
        this.sampleId = sampleId;
    }

    public boolean getLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
