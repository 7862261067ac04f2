/*
 * Drives the window's keep-screen-on flag and the screen brightness from store state. onCreate
 * starts a brightness subscription on settings and a combined subscription on the photo, video and
 * panorama stores. That combined subscription either pins the flag or hands it to the idle logic,
 * and onResume and onPause switch the idle logic on and off. The idle logic re-adds the flag on
 * settings events at most once per five seconds and arms a two-minute timer that clears it. The
 * three Disposable fields are the shared state, and each step disposes the old one before
 * replacing it.
 */
package com.bq.camera3.camera.misc;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerState;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SimplePlugin;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.DeviceUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the screen awake while a capture, timer, video or panorama is running, and otherwise only
 * for two minutes after one ends or after a settings change; it also applies the brightness setting.
 */
public class ScreenBrightnessPlugin extends SimplePlugin {

  private final SettingsStore settingsStore;
  private final PhotoStore photoStore;
  private final TimerStore timerStore;
  private final VideoStore videoStore;
  private final PanoramaStore panoramaStore;

  /**
   * Emits screen brightness changes from settings; replaced on each resumeBrightnessApplication
   * call.
   */
  private Disposable brightnessSubscription;
  /**
   * Settings subscription of the idle logic, alive only between enableKeepScreenOnLogic and
   * disableKeepScreenOnLogic.
   */
  private Disposable keepScreenOnSubscription;
  /**
   * Pending two-minute timer that clears the flag; set to null once it fires.
   */
  private Disposable screenOnTimerDisposable;

  public ScreenBrightnessPlugin(SettingsStore settingsStore, PhotoStore photoStore, TimerStore timerStore, VideoStore videoStore, PanoramaStore panoramaStore) {
    this.settingsStore = settingsStore;
    this.photoStore = photoStore;
    this.timerStore = timerStore;
    this.videoStore = videoStore;
    this.panoramaStore = panoramaStore;
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);
    // Brightness is applied from creation on, independently of the keep-screen-on logic below.
    resumeBrightnessApplication();

    // TimerStore is only read when one of the three combined stores emits. distinctUntilChanged
    // passes only changes, so emissions false, true, true, false run the handler three times.
    track(FluxUtil.combined(photoStore, videoStore, panoramaStore)
        .map(ignored -> photoStore.state().status == PhotoState.PhotoStatus.TAKING
            || timerStore.state().status == TimerState.TimerStatus.TICKING
            || videoStore.state().videoStatus.isActive()
            || panoramaStore.state().status == PanoramaState.PanoramaStatus.PANORAMA_IN_PROGRESS)

        .distinctUntilChanged()
        .subscribe(isKeepingScreenOn -> {
          // Disposing the idle logic first stops a pending timer from clearing the flag in the
          // middle of a capture, timer, recording or panorama.
          if (isKeepingScreenOn) {
            disableKeepScreenOnLogic();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          } else {
            // The flag stays set here, but the newly armed two-minute timer clears it unless
            // settings events keep restarting it.
            enableKeepScreenOnLogic();
          }
        }));
  }

  @Override
  public void onResume() {
    super.onResume();

    // enableKeepScreenOnLogic disposes before subscribing, so this call and a first false emission
    // from onCreate still leave a single subscription.
    enableKeepScreenOnLogic();
  }

  @Override
  public void onPause() {
    super.onPause();

    // Stops the timer and the settings subscription; the flag itself is not cleared here.
    disableKeepScreenOnLogic();
  }

  /**
   * Disposing first means repeated calls leave exactly one brightness subscription.
   * distinctUntilChanged skips settings emissions whose brightness value did not change.
   */
  public void resumeBrightnessApplication() {
    if (brightnessSubscription != null) {
      brightnessSubscription.dispose();
    }

    brightnessSubscription = settingsStore.flowable()
        .map(settings -> settings.getValueOf(Settings.ScreenBrightness.class))
        .distinctUntilChanged()
        .subscribe(setting -> {
          // true forces full brightness (1.0f); false uses BRIGHTNESS_OVERRIDE_NONE, which hands
          // brightness back to the system setting.
          float brightness = setting ? 1.0f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
          DeviceUtils.setScreenBrightness(activity, brightness);
        });
  }

  /**
   * Resets to the system brightness before stopping updates, so the override does not outlive the
   * subscription.
   */
  public void pauseBrightnessApplication() {
    DeviceUtils.setScreenBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);

    if (brightnessSubscription != null) {
      brightnessSubscription.dispose();
    }
  }

  @Override
  protected void cancelSubscriptions() {
    super.cancelSubscriptions();

    if (brightnessSubscription != null) {
      brightnessSubscription.dispose();
    }

    // The idle logic is dropped as well; the window flag is left as it is.
    disableKeepScreenOnLogic();
  }

  private void enableKeepScreenOnLogic() {
    // Clears any earlier timer and subscription so calls from onResume and the combined
    // subscription never stack.
    disableKeepScreenOnLogic();

    // throttleFirst lets the first event through and drops the rest for five seconds; events at 0
    // s, 2 s and 6 s are handled at 0 s and 6 s only. The window is changed on the main thread.
    keepScreenOnSubscription = settingsStore.publishFlowable()
        .throttleFirst(5, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(settingsState -> {
          activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          initScreenOnTimer();
        });
    // Arming the timer at once means a flag set earlier is cleared after two minutes even if no
    // settings event arrives.
    initScreenOnTimer();
  }

  private void disableKeepScreenOnLogic() {
    // The subscription field keeps its disposed reference; the next enable call overwrites it.
    cancelScreenOnTimer();

    if (keepScreenOnSubscription != null) {
      keepScreenOnSubscription.dispose();
    }
  }

  // Lets the screen turn off again once two minutes have passed
  private void initScreenOnTimer() {
    // Only one timer is ever pending, so every settings event restarts the full two-minute
    // countdown.
    cancelScreenOnTimer();

    screenOnTimerDisposable = Completable.timer(2, TimeUnit.MINUTES)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(() -> {
          activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
          // Dropping the reference lets cancelScreenOnTimer skip a timer that has already fired.
          screenOnTimerDisposable = null;
        });
  }

  private void cancelScreenOnTimer() {
    // Skips timers that are absent, already fired or already cancelled.
    if (screenOnTimerDisposable != null && !screenOnTimerDisposable.isDisposed()) {
      screenOnTimerDisposable.dispose();
    }
  }

  public static abstract class ScreenBrightnessPluginModule {

    /**
     * Returns the same instance typed as Plugin; ScreenBrightnessPluginBindingFactory calls this
     * to expose the plugin.
     */
    static Plugin bindPlugin(ScreenBrightnessPlugin plugin) {
      return plugin;
    }
  }
}
