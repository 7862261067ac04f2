/*
 * Mutable, serializable holder of a Photosolid run's status: whether it is enabled, whether it has
 * finished, and the resulting PhotosolidConfig, which stays null until setResult is called.
 */
package com.bq.camera3.camera.hardware.session.output.photo.photosolid;

import java.io.Serializable;

public class PhotosolidState implements Serializable {

  private boolean enabled;
  private boolean done = false;
  private PhotosolidConfig result;

  public PhotosolidState(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public boolean getDone() {
    return done;
  }

  public PhotosolidConfig getResult() {
    return result;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setResult(PhotosolidConfig result) {
    this.result = result;
  }

  public void setDone(boolean done) {
    this.done = done;
  }

  /**
   * Copies all three fields, but result is the same PhotosolidConfig reference, so changes made to
   * that object show through both states.
   */
  public PhotosolidState(PhotosolidState photosolidState) {
    enabled = photosolidState.enabled;
    result = photosolidState.result;
    done = photosolidState.done;
  }
}
