package com.bq.camera3.camera.timer;

import com.bq.camera3.flux.Action;

/**
 * Dispatch this action to finish a countdown when ticking
 */

public class OnCountdownFinishedAction implements Action {
  /**
   * The action carries no data, so every instance prints the same text.
   */
  @Override public String toString() {
    return "OnCountdownFinishedAction{}";
  }
}
