/*
 * Relays SoundPool's load-complete callback into the dispatcher. sampleId is the id returned by
 * load; a sampleStatus of 0 is treated as success and any other value as failure.
 */
package com.bq.camera3.camera.sound;

import com.bq.camera3.flux.Action;

public class SoundLoadedAction implements Action {
    public final int sampleId;
    public final int sampleStatus;

    public SoundLoadedAction(int sampleId, int sampleStatus) {
        this.sampleId = sampleId;
        this.sampleStatus = sampleStatus;
    }

    @Override
    public String toString() {
        return "SoundLoadedAction{" +
                "sampleId=" + sampleId +
                ", sampleStatus=" + sampleStatus +
                '}';
    }
}
