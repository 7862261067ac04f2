/*
 * Maps hardware keys in panorama mode to starting or stopping a capture. Key-down on the camera
 * key toggles capture, and so does a volume key when the photo volume-keys setting is TAKE_PHOTO
 * and the shutter button is enabled. togglePanoramaCapture reads session and panorama state and
 * dispatches a start or stop action on the UI thread. Key-up and repeat events do no work and only
 * report consumption, so holding a key never toggles again.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionState.SessionStatus;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.panorama.StartPanoramaAction;
import com.bq.camera3.camera.hardware.session.output.panorama.StopPanoramaAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.views.ShutterButton;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.KeyCodeChecks;

public class PanoramaHardwareKeysHandler implements HardwareKeysHandler {

  private final Dispatcher dispatcher;
  private final SessionStore sessionStore;
  private final PanoramaStore panoramaStore;
  private final SettingsStore settingsStore;
  private final RootViewControllerPlugin rootViewControllerPlugin;

  /**
   * Fetched lazily on the first key-down and reused after that.
   */
  private ShutterButton shutterButton;

  public PanoramaHardwareKeysHandler(Dispatcher dispatcher, SessionStore sessionStore,
      PanoramaStore panoramaStore, SettingsStore settingsStore,
      RootViewControllerPlugin rootViewControllerPlugin) {
    this.dispatcher = dispatcher;
    this.sessionStore = sessionStore;
    this.panoramaStore = panoramaStore;
    this.settingsStore = settingsStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  @Override public boolean onKeyDown(int keyCode) {
    if (shutterButton == null){
      shutterButton = rootViewControllerPlugin.getShutterButton();
    }
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      PhotoSettingsValues.VolumeKeysPhotoValues volumeKeysMode = getVolumeKeysMode();
      switch (volumeKeysMode) {
        case VOLUME:
          // In VOLUME mode the key is left unconsumed, so it keeps its normal volume role.
          return false;
        case TAKE_PHOTO:
          if (shutterButton.isEnabled()) {
            togglePanoramaCapture(HardwareKey.VOLUME_KEY);
          }
          return true;
        default:
          // Any other volume-key mode swallows the key without acting on it.
          return true;
      }
    } else if (KeyCodeChecks.isCameraKey(keyCode)) {
      // Unlike the volume path, the camera key does not check whether the shutter button is
      // enabled.
      togglePanoramaCapture(HardwareKey.CAMERA_KEY);
      return true;
    } else {
      return false;
    }
  }

  @Override public boolean onKeyUp(int keyCode) {
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      // Volume releases are swallowed in every mode except VOLUME; nothing happens on release.
      return getVolumeKeysMode() != PhotoSettingsValues.VolumeKeysPhotoValues.VOLUME;
    } else if (KeyCodeChecks.isCameraKey(keyCode)) {
      return true;
    }
    return false;
  }

  @Override public boolean onKeyRepeat(int keyCode) {
    if (KeyCodeChecks.isVolumeKey(keyCode)) {
      PhotoSettingsValues.VolumeKeysPhotoValues volumeKeysMode = getVolumeKeysMode();
      switch (volumeKeysMode) {
        case VOLUME:
          return false;
        default:
          return true;
      }
    } else {
      // Held non-volume keys, such as the camera key, are consumed so that repeats never toggle
      // capture again.
      return true;
    }
  }

  private void togglePanoramaCapture(HardwareKey key) {
    // Toggling is ignored unless the session is READY and the panorama is not finishing; for
    // example, a press while a panorama is finishing does nothing.
    if (sessionStore.state().status != SessionStatus.READY) return;

    if (panoramaStore.state().status.isFinishing()) return;

    switch (panoramaStore.state().status) {
      case PANORAMA_IN_PROGRESS:
        dispatcher.dispatchOnUi(new StopPanoramaAction());
        break;
      default:
        // Any status other than in-progress starts a new panorama, tagged with the key that
        // triggered it.
        dispatcher.dispatchOnUi(new StartPanoramaAction(key));
        break;
    }
  }

  private PhotoSettingsValues.VolumeKeysPhotoValues getVolumeKeysMode() {
    return settingsStore.getValueOf(Settings.VolumeKeysPhoto.class);
  }
}
