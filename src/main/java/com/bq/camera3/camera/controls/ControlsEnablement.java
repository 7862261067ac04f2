package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.hardware.CameraState.CameraStatus;
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState.PhotoStatus;

/**
 * A stateless helper that decides whether the capture controls accept input.
 */
public class ControlsEnablement {

  /**
   * Indicates whether the controls should be enabled: the session is ready, the camera is opened,
   * photo capture is ready, and either both {@code cachePreviewControls} and
   * {@code manualAeDeferred} are false, or {@code cachePreviewControls} is true and
   * {@code manualAeApplied} is false.
   */
  public static boolean isEnabled(SessionStatus sessionStatus,
      CameraStatus cameraStatus,
      PhotoStatus photoStatus,
      boolean cachePreviewControls,
      boolean manualAeDeferred,
      boolean manualAeApplied) {
    // The && binds tighter than ||. With cachePreviewControls true, manualAeDeferred is ignored.
    // With it false, manualAeApplied is ignored.
    return sessionStatus == SessionStatus.READY &&
        cameraStatus == CameraStatus.OPENED &&
        photoStatus.isReady() &&
        (!cachePreviewControls && !manualAeDeferred || cachePreviewControls && !manualAeApplied);
  }
}
