/*
 * Action carrying a newly opened capture session. SessionStore accepts it only while the camera is
 * OPENED; toString omits the session.
 */
package com.bq.camera3.camera.hardware.session;

import android.hardware.camera2.CameraCaptureSession;

import com.bq.camera3.flux.Action;

public class SessionOpenedAction implements Action {

  public final CameraCaptureSession session;

  public SessionOpenedAction(CameraCaptureSession session) {
    this.session = session;
  }

  @Override
  public String toString() {
    String sb = "SessionOpenedAction{" +
        '}';
    return sb;
  }
}
