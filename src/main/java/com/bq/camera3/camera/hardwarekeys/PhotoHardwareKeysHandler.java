/*
 * Maps hardware keys in photo mode to single shots, bursts and zoom, depending on the photo
 * volume-keys setting. Capture fires on key-up rather than key-down. In TAKE_PHOTO mode, a short
 * volume press takes one photo, going through the timer if one is set, while holding the key
 * produces repeats that start a burst, and the following key-up stops it. burstStarted carries
 * that state from the repeat calls to the key-up. In ZOOM mode, zoom changes on key-down and on
 * every repeat.
 */
package com.bq.camera3.camera.hardwarekeys;

import android.view.KeyEvent;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState.PhotoStatus;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.StopBurstAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.TakeBurstAction;
import com.bq.camera3.camera.preview.zoom.DecreaseZoomAction;
import com.bq.camera3.camera.preview.zoom.IncreaseZoomAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.timer.StartTimerAction;
import com.bq.camera3.camera.timer.TimerState.TimerStatus;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.KeyCodeChecks;

public class PhotoHardwareKeysHandler implements HardwareKeysHandler {

  private final Dispatcher dispatcher;
  private final SessionStore sessionStore;
  private final PhotoStore photoStore;
  private final SettingsStore settingsStore;
  private final TimerStore timerStore;
  private final RootViewControllerPlugin rootViewControllerPlugin;

  /**
   * Looked up on the first key-up and reused after that.
   */
  private ShutterButton shutterButton;
  /**
   * Set only when startBurst actually dispatches a burst; onKeyUp reads it to choose between
   * stopping the burst and taking a single photo.
   */
  private boolean burstStarted = false;

  public PhotoHardwareKeysHandler(Dispatcher dispatcher, SessionStore sessionStore,
      PhotoStore photoStore, SettingsStore settingsStore, TimerStore timerStore, RootViewControllerPlugin rootViewControllerPlugin) {
    this.dispatcher = dispatcher;
    this.sessionStore = sessionStore;
    this.photoStore = photoStore;
    this.settingsStore = settingsStore;
    this.timerStore = timerStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  @Override public boolean onKeyDown(int keyCode) {
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      PhotoSettingsValues.VolumeKeysPhotoValues volumeKeysMode = getVolumeKeysMode();
      switch (volumeKeysMode) {
        case TAKE_PHOTO:
          // Consumed without acting; the photo is taken on key-up, which lets a long hold become a
          // burst instead.
          return true;
        case ZOOM:
          adjustZoom(keyCode);
          return true;
        default:
          return false;
      }
    } else if (KeyCodeChecks.isCameraKey(keyCode)) {
      // The camera key is only consumed here; its photo is taken on key-up.
      return true;
    } else {
      return false;
    }
  }

  @Override public boolean onKeyUp(int keyCode) {
    if (shutterButton == null){
      shutterButton = rootViewControllerPlugin.getShutterButton();
    }
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      PhotoSettingsValues.VolumeKeysPhotoValues volumeKeysMode = getVolumeKeysMode();
      switch (volumeKeysMode) {
        case VOLUME:
          return false;
        case TAKE_PHOTO:
          if (burstStarted) {
            stopBurst();
          } else if (shutterButton.isEnabled()) {
            takePhotoWithTimer(HardwareKey.VOLUME_KEY);
          }
          // Cleared even if stopBurst dispatched nothing. For example: down, then a repeat starts
          // the burst, then up stops it and clears the flag, so the next short press takes one
          // photo.
          burstStarted = false;
          return true;
        default:
          return true;
      }
    } else if (KeyCodeChecks.isCameraKey(keyCode)) {
      takePhotoWithTimer(HardwareKey.CAMERA_KEY);
      return true;
    } else {
      return false;
    }
  }

  @Override public boolean onKeyRepeat(int keyCode) {
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      PhotoSettingsValues.VolumeKeysPhotoValues volumeKeysMode = getVolumeKeysMode();
      switch (volumeKeysMode) {
        case VOLUME:
          return false;
        case TAKE_PHOTO:
          // Only the first repeat starts a burst, and later repeats are consumed with no new
          // action. If startBurst's checks fail, the flag stays false and the next repeat tries
          // again.
          if (!burstStarted) startBurst();
          return true;
        case ZOOM:
          adjustZoom(keyCode);
          return true;
        default:
          return true;
      }
    } else {
      // Held non-volume keys, including the camera key, are consumed without action.
      return true;
    }
  }

  private void startBurst() {
    if (sessionStore.state().status != SessionStatus.READY) return;

    if (photoStore.state().status == PhotoStatus.TAKING) return;
    // No burst starts while a photo is being taken or a countdown timer is running.
    if (timerStore.state().status == TimerStatus.TICKING) return;

    burstStarted = true;
    dispatcher.dispatch(new TakeBurstAction(HardwareKey.VOLUME_KEY));
  }

  private void stopBurst() {
    if (sessionStore.state().status != SessionStatus.READY) return;

    // Stop is sent only when the photo store shows a burst actually in progress.
    if (photoStore.state().status == PhotoStatus.TAKING && photoStore.state().bursting) {
      dispatcher.dispatch(new StopBurstAction());
    }
  }

  private void takePhotoWithTimer(HardwareKey key) {
    if (sessionStore.state().status != SessionStatus.READY) return;

    if (photoStore.state().status == PhotoStatus.TAKING) return;

    PhotoSettingsValues.TimerValues timerValue = settingsStore.getValueOf(Settings.Timer.class);

    // Timer OFF shoots at once; any other timer value dispatches StartTimerAction with that
    // value's delay instead of taking the photo directly.
    if (timerValue.equals(PhotoSettingsValues.TimerValues.OFF)) {
      dispatcher.dispatch(new TakePhotoAction(key));
    } else {
      dispatcher.dispatch(new StartTimerAction(timerValue.getTimerDelay(), key));
    }
  }

  private void adjustZoom(int keyCode) {
    if (sessionStore.state().status != SessionStatus.READY) return;

    // VOLUME_UP zooms in and VOLUME_DOWN zooms out; this runs on key-down and again on each repeat
    // while the key is held.
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        dispatcher.dispatchOnUi(new IncreaseZoomAction());
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        dispatcher.dispatchOnUi(new DecreaseZoomAction());
        break;
      default:
        // Key codes other than volume up and down only log a warning.
        timber.log.Timber.w("Unknown key received for volume key zoom action.");
    }
  }

  private PhotoSettingsValues.VolumeKeysPhotoValues getVolumeKeysMode() {
    return settingsStore.getValueOf(Settings.VolumeKeysPhoto.class);
  }
}
