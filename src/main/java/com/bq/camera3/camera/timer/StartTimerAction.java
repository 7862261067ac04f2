package com.bq.camera3.camera.timer;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;
import com.bq.camera3.flux.Action;

/**
 * Dispatch this action to start the timer when it is not ticking, with the countdown specified
 * in this action
 */

public class StartTimerAction implements Action {

  /**
   * Countdown length in seconds; it is copied into the timer state unchanged, with no range check
   * here.
   */
  public final int               seconds;
  /**
   * Kept so the photo taken when the countdown ends can report which key started it.
   */
  public final HardwareKey triggerSource;

  public StartTimerAction(int seconds, HardwareKey triggerSource) {
    this.seconds = seconds;
    this.triggerSource = triggerSource;
  }

  @Override public String toString() {
    return "StartTimerAction{" + "seconds=" + seconds + ", triggerSource=" + triggerSource + '}';
  }
}
