package com.bq.camera3.camera.timer;

import com.bq.camera3.flux.Action;

/**
 * Dispatch this action to cancel the timer when ticking
 */

public class CancelTimerAction implements Action {
  /**
   * The action carries no data, so every instance prints the same text.
   */
  @Override public String toString() {
    return "CancelTimerAction{}";
  }
}
