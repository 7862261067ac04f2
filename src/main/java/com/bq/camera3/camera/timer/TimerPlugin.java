/*
 * Shows the countdown and turns its end into a photo request. onCreate finds the CountdownView,
 * forwards its finish as OnCountdownFinishedAction and plays tick sounds. It then subscribes to
 * three stores: a session close cancels a ticking timer, timer status changes start or cancel the
 * view and hide or show the tab bar, and rotation turns the countdown text. On FINISHED it
 * dispatches TakePhotoAction with the stored trigger key, so the store, not the view, decides when
 * the photo is taken.
 */
package com.bq.camera3.camera.timer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoAction;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.sound.PlaySoundAction;
import com.bq.camera3.camera.views.CountdownView;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.util.ViewAnimations;
import com.infinix.bqcamera.R;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Responsible to show a countdown when capturing a photo. When the countdown ends a
 * {@link TakePhotoAction} is dispatched.
 */
public class TimerPlugin extends SimplePlugin {

  private final TimerStore          timerStore;
  private final PhotoStore          photoStore;
  private final SessionStore        sessionStore;
  private final RotationStore       rotationStore;
  private final RootViewControllerPlugin rootViewControllerPlugin;
  /**
   * Assigned only in onCreate, before the subscriptions that use it are made.
   */
  private       CountdownView       countdownView;

  public TimerPlugin(TimerStore timerStore, PhotoStore photoStore,
      SessionStore sessionStore, RotationStore rotationStore,
      RootViewControllerPlugin rootViewControllerPlugin) {
    this.timerStore = timerStore;
    this.photoStore = photoStore;
    this.sessionStore = sessionStore;
    this.rotationStore = rotationStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  @Override public PluginProperties getProperties() {
    return PluginProperties.FULL;
  }

  public abstract static class TimerPluginBinding {
    static Plugin asPlugin(TimerPlugin plugin) {
      return plugin;
    }
  }

  @Override public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);

    countdownView =
        (CountdownView) rootViewControllerPlugin.getPreviewViewsContainer().findViewById(R.id.count_down_view);
    countdownView.setOnCountdownListener(new CountdownView.CountdownListener() {
      @Override public void onCountdownFinished() {
        dispatcher.dispatch(new OnCountdownFinishedAction());
      }

      @Override public void onCountdownTick(int second) {
        // Second 1 gets its own sound id and seconds 2 and 3 share another. For example, a tick of
        // 3 plays 6, a tick of 1 plays 7 and a tick of 5 plays nothing. Values of 0 or below also
        // fall into the second branch.
        if (second == 1) {
          dispatcher.dispatchOnUi(new PlaySoundAction(7));
        } else if (second <= 3) {
          dispatcher.dispatchOnUi(new PlaySoundAction(6));
        }
      }
    });

    // Only status changes pass, and the filter reads the timer's current state, so a close while
    // ticking cancels the countdown and a close while idle is ignored.
    track(sessionStore.flowable().map(sessionState -> sessionState.status).distinctUntilChanged()
        .filter(status -> timerStore.state().status == TimerState.TimerStatus.TICKING
            && status == SessionState.SessionStatus.CLOSED)
        .subscribe(status -> dispatcher.dispatchOnUi(new CancelTimerAction())));

    // Updates arriving while the code scanner is enabled are dropped before statuses are compared.
    // Repeats of the same status do not restart the countdown, and handling moves to the main
    // thread because it touches views.
    track(timerStore.flowable().filter(timerState -> !photoStore.state().codeScannerEnabled)
        .map(timerState -> timerState.status).distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread()).subscribe(timerStatus -> {
          if (timerStatus == TimerState.TimerStatus.TICKING) {
            countdownView.startCountdown(timerStore.state().countdownSeconds);
            ViewAnimations.fadeOut(rootViewControllerPlugin.getTabLayoutContainer(), 300, View.GONE);
          } else {
            ViewAnimations.fadeIn(rootViewControllerPlugin.getTabLayoutContainer(), 300);
            if (timerStatus == TimerState.TimerStatus.CANCELLED) {
              countdownView.cancelCountdown();
            } else if (timerStatus == TimerState.TimerStatus.FINISHED) {
              dispatcher.dispatchOnUi(new TakePhotoAction(timerStore.state().triggerSource));
            }
          }
        }));

    // Rotation has no filter, so every emission re-applies the text rotation, even while no
    // countdown is shown.
    track(rotationStore.flowable().subscribe(
        rotationState -> countdownView.setTextRotation(rotationState.rotation)));
  }

}
