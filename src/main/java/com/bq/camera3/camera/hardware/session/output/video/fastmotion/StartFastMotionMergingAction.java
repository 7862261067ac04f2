/*
 * Requests a fast-motion merge. It carries the video track file, the audio track file and the
 * recording configuration, which MediaMergerStore passes unchanged to the merger together with its
 * current state.
 */
package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;
import com.bq.camera3.flux.Action;

import java.io.File;

public class StartFastMotionMergingAction implements Action {

    public final File videoTrackFile;
    public final File audioTrackFile;
    public final VideoConfig recordInfo;

    public StartFastMotionMergingAction(File videoTrackFile, File audioTrackFile, VideoConfig recordInfo) {
        this.videoTrackFile = videoTrackFile;
        this.audioTrackFile = audioTrackFile;
        this.recordInfo = recordInfo;
    }

    /**
     * Lists all three fields, for logging.
     */
    @Override
    public String toString() {
        return "StartFastMotionMergingAction{" +
            "videoTrackFile=" + videoTrackFile +
            ", audioTrackFile=" + audioTrackFile +
            ", recordInfo=" + recordInfo +
            '}';
    }
}
