/*
 * Action reporting that a capture session failed, carrying that session and the error. Unless
 * already in ERROR, SessionStore closes the session, sets ERROR and stores this throwable.
 */
package com.bq.camera3.camera.hardware.session;

import android.hardware.camera2.CameraCaptureSession;

import com.bq.camera3.flux.Action;

public class SessionFailedAction implements Action {

  public final CameraCaptureSession session;
  public final Throwable throwable;

  public SessionFailedAction(CameraCaptureSession session, Throwable throwable) {
    this.session = session;
    this.throwable = throwable;
  }

  @Override
  public String toString() {
    return "SessionFailedAction{"
        + "session="
        + session
        + ", throwable="
        + throwable
        + '}';
  }
}
