/*
 * Data-free action making SessionStore clear restartPending and ask the controller to start a
 * session.
 */
package com.bq.camera3.camera.hardware.session;

import com.bq.camera3.flux.Action;

public class TryStartSessionAction implements Action {

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TryStartSessionAction{");
    sb.append('}');
    return sb.toString();
  }
}
