/*
 * Holds a bokeh level and an active flag that starts false; the copy constructor copies both
 * fields, and only active can change afterwards.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import java.io.Serializable;

public class BokehCaptureOptions implements Serializable {
  private Integer level;
  private boolean active = false;

  public BokehCaptureOptions(BokehCaptureOptions options) {
    this.level = options.level;
    this.active = options.active;
  }

  /**
   * The level is stored as given, null included, and active stays false.
   */
  public BokehCaptureOptions(Integer level) {
    this.level = level;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Integer getLevel() {
    return level;
  }
}
