/*
 * Decides which flash values the current camera supports, using the capabilities CameraStore
 * reports for the active camera and the code-scanner state from PhotoStore. defaultFilteredValue
 * prefers AUTO and otherwise falls back to OFF.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

public class FlashLens implements SupportLens<PhotoSettingsValues.FlashValues> {

  private final CameraStore cameraStore;
  private final PhotoStore photoStore;

  public FlashLens(CameraStore cameraStore, PhotoStore photoStore) {
    this.cameraStore = cameraStore;
    this.photoStore = photoStore;
  }

  @Override public boolean supports(PhotoSettingsValues.FlashValues value) {
    // With no capabilities loaded every flash value counts as supported, even while the code
    // scanner is on.
    if (cameraStore.state().capabilities.isEmpty()) {
      return true;
    }
    // While the code scanner is enabled, only OFF can pass.
    if (photoStore.state().codeScannerEnabled && value != PhotoSettingsValues.FlashValues.OFF) {
      return false;
    }
    int wantedMode;
    // Maps each flash value to the integer mode code that isFlashModeSupported checks; any other
    // value gets -1.
    switch (value) {
      case OFF:
        wantedMode = 1;
        break;
      case ALWAYS_ON:
        wantedMode = 3;
        break;
      case AUTO:
        wantedMode = 2;
        break;
      default:
        wantedMode = -1;
        break;
    }
    return cameraStore.getCurrentCapabilities().isFlashModeSupported(wantedMode);
  }

  /**
   * OFF is returned without being checked through supports.
   */
  @Override public PhotoSettingsValues.FlashValues defaultFilteredValue() {
    return supports(PhotoSettingsValues.FlashValues.AUTO) ? PhotoSettingsValues.FlashValues.AUTO : PhotoSettingsValues.FlashValues.OFF;
  }
}
