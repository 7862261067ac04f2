/*
 * Mutable value object for the timer. Every change shown in the controller and store is made on a
 * copy built with the copy constructor, so a state object already set is not edited in place.
 */
package com.bq.camera3.camera.timer;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;

/**
 * Represents the timer state
 */

public class TimerState {

  /**
   * The possible statuses of the timer
   */
  public enum TimerStatus {
    IDLE, TICKING, FINISHED, CANCELLED;

    /**
     * Check if the timer is done
     */
    public boolean isDone() {
      // IDLE and TICKING count as not done.
      return this == FINISHED || this == CANCELLED;
    }
  }

  public int          countdownSeconds;
  public HardwareKey triggerSource;
  public TimerStatus  status;

  public TimerState() {
    reset();
  }

  /**
   * Shallow copy: triggerSource is shared, not cloned.
   */
  public TimerState(TimerState timerState) {
    this.countdownSeconds = timerState.countdownSeconds;
    this.triggerSource = timerState.triggerSource;
    this.status = timerState.status;
  }

  public TimerState reset() {
    countdownSeconds = 0;
    status = TimerStatus.IDLE;
    triggerSource = null;
    return this;
  }

  @Override public String toString() {
    return "TimerState{" + "countdownSeconds=" + countdownSeconds + ", triggerSource="
        + triggerSource + ", status=" + status + '}';
  }
}
