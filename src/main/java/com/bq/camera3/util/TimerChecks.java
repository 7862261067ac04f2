package com.bq.camera3.util;

import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.timer.TimerState;

/**
 * Provide checks related to timer
 */

public class TimerChecks {

    /**
     * Check if timer can be started
     *
     * @param currentPanoramaStatus The current panorama output status, pass current value from existing state
     * @param currentTimerStatus    The current timer status, pass current value from existing state
     * @param currentVideoStatus    The current video output status, pass current value from existing state
     * @return True if the timer can be started, false otherwise
     */

    public static boolean canStartTimer(PanoramaState.PanoramaStatus currentPanoramaStatus,
                                        TimerState.TimerStatus currentTimerStatus,
                                        VideoState.VideoStatus currentVideoStatus) {
        // The timer can start only when no panorama is in progress, no timer is ticking and no
        // video is active.
        boolean computed = currentPanoramaStatus != PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS
                && currentTimerStatus != TimerState.TimerStatus.TICKING
                && !currentVideoStatus.isActive();
        return computed;
    }
}
