/*
 * Contract for turning one TimerState into the next on start, cancel and countdown finish; each
 * call returns the resulting state.
 */
package com.bq.camera3.camera.timer;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;

/**
 * Updates the timer state
 */

public interface TimerController {
  TimerState start(TimerState timerState, int seconds,
      HardwareKey triggerSource);

  TimerState cancel(TimerState timerState);

  TimerState finish(TimerState timerState);
}
