/*
 * Data-free action; SessionStore answers it by publishing the controller's closeSession result.
 */
package com.bq.camera3.camera.hardware.session;

import com.bq.camera3.flux.Action;

public class SessionClosedAction implements Action {

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("SessionClosedAction{");
    sb.append('}');
    return sb.toString();
  }
}
