/*
 * Maps hardware keys in video mode to starting or stopping recording and to zoom, depending on the
 * video volume-keys setting. Recording toggles on key-down: always for the camera key, and for a
 * volume key in START_VIDEO mode when the shutter button is enabled. toggleVideoRecording picks
 * stop or start from the video store's status and dispatches the action on the UI thread. Key-up
 * never acts, and repeats only zoom, so holding a key never toggles recording again.
 */
package com.bq.camera3.camera.hardwarekeys;

import android.view.KeyEvent;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.StartVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.StopVideoRecordingAction;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.zoom.DecreaseZoomAction;
import com.bq.camera3.camera.preview.zoom.IncreaseZoomAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.KeyCodeChecks;

public class VideoHardwareKeysHandler implements HardwareKeysHandler {

  private final Dispatcher dispatcher;
  private final SessionStore sessionStore;
  private final VideoStore videoStore;
  private final SettingsStore settingsStore;
  private final RootViewControllerPlugin rootViewControllerPlugin;

  /**
   * Looked up on the first key-down and reused after that.
   */
  private ShutterButton shutterButton;

  public VideoHardwareKeysHandler(Dispatcher dispatcher, SessionStore sessionStore,
      VideoStore videoStore, SettingsStore settingsStore, RootViewControllerPlugin rootViewControllerPlugin) {
    this.dispatcher = dispatcher;
    this.sessionStore = sessionStore;
    this.videoStore = videoStore;
    this.settingsStore = settingsStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  @Override public boolean onKeyDown(int keyCode) {
    if (shutterButton == null){
      shutterButton = rootViewControllerPlugin.getShutterButton();
    }
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      VideoSettingsValues.VolumeKeysVideoValues volumeKeysMode = getVolumeKeysMode();
      switch (volumeKeysMode) {
        case START_VIDEO:
          if (shutterButton.isEnabled()) {
            toggleVideoRecording(HardwareKey.VOLUME_KEY);
          }
          return true;
        case ZOOM:
          adjustZoom(keyCode);
          return true;
        case TAKE_PHOTO:
          // TAKE_PHOTO is consumed here with no action taken in video mode.
          return true;
        default:
          // The remaining modes, including VOLUME, leave the key unconsumed.
          return false;
      }
    } else if (KeyCodeChecks.isCameraKey(keyCode)) {
      toggleVideoRecording(HardwareKey.CAMERA_KEY);
      return true;
    } else {
      return false;
    }
  }

  @Override public boolean onKeyUp(int keyCode) {
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      // Volume releases are swallowed in every mode except VOLUME; no action is taken on release.
      return getVolumeKeysMode() != VideoSettingsValues.VolumeKeysVideoValues.VOLUME;
    } else if (KeyCodeChecks.isCameraKey(keyCode)) {
      return true;
    }
    return false;
  }

  @Override public boolean onKeyRepeat(int keyCode) {
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      VideoSettingsValues.VolumeKeysVideoValues volumeKeysMode = getVolumeKeysMode();
      switch (volumeKeysMode) {
        case ZOOM:
          adjustZoom(keyCode);
          return true;
        case VOLUME:
          return false;
        default:
          return true;
      }
    } else {
      // Held non-volume keys are consumed so that the camera key cannot toggle recording
      // repeatedly.
      return true;
    }
  }

  private void toggleVideoRecording(HardwareKey key) {
    // Nothing is toggled unless the session is READY.
    if (sessionStore.state().status != SessionStatus.READY) return;

    switch (videoStore.state().videoStatus) {
      case RECORDING:
      // A paused recording counts as active, so the toggle stops it rather than starting a new
      // one.
      case PAUSED:
        dispatcher.dispatchOnUi(new StopVideoRecordingAction());
        break;
      default:
        // Every other video status starts recording, tagged with the key that triggered it.
        dispatcher.dispatchOnUi(new StartVideoRecordingAction(key));
        break;
    }
  }

  private void adjustZoom(int keyCode) {
    // Zoom actions are dropped unless the session is READY; volume up increases and volume down
    // decreases once per key-down or repeat.
    if (sessionStore.state().status != SessionStatus.READY) return;

    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        dispatcher.dispatchOnUi(new IncreaseZoomAction());
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        dispatcher.dispatchOnUi(new DecreaseZoomAction());
        break;
      default:
        timber.log.Timber.w("Unknown key received for volume key zoom action.");
    }
  }

  private VideoSettingsValues.VolumeKeysVideoValues getVolumeKeysMode() {
    return settingsStore.getValueOf(Settings.VolumeKeysVideo.class);
  }
}
