/*
 * Data-free action asking SessionStore to restart the session, or just start it when closed.
 */
package com.bq.camera3.camera.hardware.session;

import com.bq.camera3.flux.Action;

public class RestartSessionAction implements Action {

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("RestartSessionAction{");
    sb.append('}');
    return sb.toString();
  }
}
