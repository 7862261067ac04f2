/*
 * Combines three status values into one panorama readiness flag. The result is true only when the
 * session is READY, the camera is OPENED and the panorama engine is READY. Any other value,
 * including null, gives false.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;

public class PanoramaReadiness {
    public static boolean isPanoramaReady(SessionState.SessionStatus sessionState, CameraState.CameraStatus cameraState, PanoramaState.EngineStatus panoramaState) {
        return sessionState == SessionState.SessionStatus.READY && cameraState == CameraState.CameraStatus.OPENED && panoramaState == PanoramaState.EngineStatus.READY;
    }
}
