/*
 * Folds session, camera, photo-output and manual-AE load status into one readiness flag and keeps
 * it next to a separate manual-AE deferral flag. The constructor computes both flags once, and
 * equals and hashCode compare only those two booleans.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.hardware.CameraState.CameraStatus;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ManualAeLoadState;
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState.PhotoStatus;

/**
 * Represents the capture readiness required by the UI.
 */
class CaptureReadinessState {
  /**
   * Whether the session, camera and photo output are ready and manual AE loading is not deferred.
   */
  boolean isReady;

  /**
   * Flag indicating if manual preferences were deferred.
   */
  boolean manualAeDeferred;

  CaptureReadinessState(SessionStatus sessionStatus,
                        CameraStatus cameraStatus,
                        PhotoStatus photoStatus,
                        ManualAeLoadState manualAeLoadState,
                        boolean manualAeDeferred) {
    // isReady is derived from the manual-AE load state, but manualAeDeferred is copied from its
    // own argument, so the two flags are set independently.
    isReady = isReady(sessionStatus, cameraStatus, photoStatus, manualAeLoadState);
    this.manualAeDeferred = manualAeDeferred;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CaptureReadinessState that = (CaptureReadinessState) o;
    // The input statuses are not kept, so states built from different statuses are equal whenever
    // both flags match.
    return isReady == that.isReady &&
            manualAeDeferred == that.manualAeDeferred;
  }

  @Override
  public int hashCode() {
    // Gives 0, 1, 31 or 32 for the four flag combinations; for example, ready and not deferred
    // gives 31 * 1 + 0 = 31.
    int result = isReady ? 1 : 0;
    result = 31 * result + (manualAeDeferred ? 1 : 0);
    return result;
  }

  private boolean isReady(SessionStatus sessionStatus,
                          CameraStatus cameraStatus,
                          PhotoStatus photoStatus,
                          ManualAeLoadState manualAeLoadState) {
    // A null photoStatus throws NullPointerException here, while a null manualAeLoadState passes
    // the last test.
    return sessionStatus == SessionStatus.READY &&
            cameraStatus == CameraStatus.OPENED &&
            photoStatus.isReady() &&
            manualAeLoadState != ManualAeLoadState.DEFER_LOAD_MANUAL_AE_MODE;
  }
}
