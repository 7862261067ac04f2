/*
 * Implements the timer transitions by copying the given state and editing only the copy, so the
 * caller's object is left as it was and the store can swap in the returned one.
 */
package com.bq.camera3.camera.timer;

import com.bq.camera3.camera.hardwarekeys.HardwareKey;

/**
 * The timer controller implementation
 */

public class TimerControllerImpl implements TimerController {

  @Override public TimerState start(TimerState timerState, int seconds,
      HardwareKey triggerSource) {
    // Copy first, because the argument is the store's current state.
    timerState = new TimerState(timerState);
    timerState.countdownSeconds = seconds;
    timerState.triggerSource = triggerSource;
    timerState.status = TimerState.TimerStatus.TICKING;
    return timerState;
  }

  @Override public TimerState cancel(TimerState timerState) {
    timerState = new TimerState(timerState);
    timerState.status = TimerState.TimerStatus.CANCELLED;
    timerState.countdownSeconds = 0;
    timerState.triggerSource = null;
    return timerState;
  }

  @Override public TimerState finish(TimerState timerState) {
    timerState = new TimerState(timerState);
    // Unlike cancel, finish keeps triggerSource, so the plugin can still pass the starting key on
    // to the photo request.
    timerState.status = TimerState.TimerStatus.FINISHED;
    timerState.countdownSeconds = 0;
    return timerState;
  }
}
