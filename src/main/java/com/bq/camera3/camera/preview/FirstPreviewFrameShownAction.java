package com.bq.camera3.camera.preview;

import com.bq.camera3.camera.performance.actions.camera.CameraOpenedPerformanceAction;

/**
 * Action signalling the first preview frame shown after opening the camera.
 */
public class FirstPreviewFrameShownAction extends CameraOpenedPerformanceAction {

  /**
   * Holds no fields, so every instance prints the same text.
   */
  @Override
  public String toString() {
    return "FirstPreviewFrameShownAction{}";
  }
}
