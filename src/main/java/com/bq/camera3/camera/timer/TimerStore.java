/*
 * Holds the timer state and changes it only in response to the actions registered in init. A start
 * is ignored while ticking, cancel and finish apply only while ticking, and each of these
 * delegates to the TimerController. Opening a session always resets to IDLE. A photo request
 * resets any non-idle timer, which also clears FINISHED after the plugin's own TakePhotoAction.
 */
package com.bq.camera3.camera.timer;

import com.bq.camera3.camera.hardware.session.SessionOpenedAction;
import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoAction;
import com.bq.camera3.flux.Store;
import com.bq.camera3.flux.StoreProperties;

/**
 * Manages the timer state
 */

public class TimerStore extends Store<TimerState> {

  private final TimerController timerController;

  TimerStore(TimerController timerController) {
    this.timerController = timerController;
  }

  public static class TimerStoreModule {
    TimerController bindController(TimerControllerImpl timerControllerImpl) {
      return timerControllerImpl;
    }

    static Store<?> asStore(TimerStore timerStore) {
      return timerStore;
    }
  }

  @Override public StoreProperties properties() {
    return StoreProperties.AFTER_SESSION;
  }

  @Override public void init() {
    dispatcher.subscribe(SessionOpenedAction.class)
        .subscribe(action -> setState(new TimerState(state()).reset()));

    dispatcher.subscribe(TakePhotoAction.class).subscribe(action -> {
      // Skipping when already IDLE avoids a needless setState for photos taken without the timer.
      if (state().status != TimerState.TimerStatus.IDLE) {
        setState(new TimerState(state()).reset());
      }
    });

    dispatcher.subscribe(StartTimerAction.class, action -> {
      // A second start while ticking is dropped, so the running countdown and its trigger key stay
      // as they were.
      if (state().status != TimerState.TimerStatus.TICKING) {
        setState(timerController.start(state(), action.seconds, action.triggerSource));
      }
    });

    dispatcher.subscribe(CancelTimerAction.class, action -> {
      if (state().status == TimerState.TimerStatus.TICKING) {
        setState(timerController.cancel(state()));
      }
    });

    dispatcher.subscribe(OnCountdownFinishedAction.class, action -> {
      if (state().status == TimerState.TimerStatus.TICKING) {
        setState(timerController.finish(state()));
      }
    });
  }

}
