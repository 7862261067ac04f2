/*
 * Action carrying a constrained high-speed capture session that was opened. SessionStore stores it
 * as highSpeedSession and marks itself READY. toString leaves the session out.
 */
package com.bq.camera3.camera.hardware.session;

import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;

import com.bq.camera3.flux.Action;

public class HighSpeedSessionOpenedAction implements Action {

  public final CameraConstrainedHighSpeedCaptureSession highSpeedSession;

  public HighSpeedSessionOpenedAction(CameraConstrainedHighSpeedCaptureSession highSpeedSession) {
    this.highSpeedSession = highSpeedSession;
  }

  @Override
  public String toString() {
    String sb = "HighSpeedSessionOpenedAction{" +
        '}';
    return sb;
  }
}
