package com.bq.camera3.util;

import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;

/**
 * Provide checks related to session state
 */

public class SessionChecks {

    /**
     * Check if any capture can be achieved
     *
     * @param sessionStatus  Status of the current session, pass current value from existing state
     * @param photoStatus    Current state of photo output, pass current value from existing state
     * @param panoramaStatus Current state of panorama output, pass current value from existing state
     * @param videoStatus    Current state of video output, pass current value from existing state
     * @return True if capture is allowed, false otherwise
     */
    public static boolean canCapture(SessionState.SessionStatus sessionStatus,
                                     PhotoState.PhotoStatus photoStatus,
                                     PanoramaState.PanoramaStatus panoramaStatus,
                                     VideoState.VideoStatus videoStatus) {
        // Capture needs a ready photo output, no panorama in progress, no active video and a ready
        // session; all four statuses must be non-null.
        boolean computed = photoStatus.isReady() && panoramaStatus != PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS
                && !videoStatus.isActive() && sessionStatus == SessionState.SessionStatus.READY;
        return computed;
    }
}
