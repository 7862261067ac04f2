package com.bq.camera3.camera.hardware.session.output.video.fastmotion;

import com.bq.camera3.camera.hardware.session.output.video.config.VideoConfig;

import java.io.File;

/**
 * Interface to implement FastMotionMerging algo
 */
public interface FastMotionMerger {

    /**
     * Method where the algorithm magic will be triggered
     * @param videoFile video recording that will be combined with the audio
     * @param audioFile audio recording that will be combined with the video
     * @param videoConfig some info about the configuration used during recording
     * @param previousMediaState current state for the merging
     * @return the new mergingState
     */
    MediaMergerState merge(MediaMergerState previousMediaState,
                           File videoFile, File audioFile, VideoConfig videoConfig);
}
