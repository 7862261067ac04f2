/*
 * Decides which camera format values the front camera, id "1" in the capability map, supports,
 * using the capabilities held by CameraStore. defaultFilteredValue returns the first supported
 * value in enum declaration order, and throws IllegalStateException if none is supported.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

public class CameraFormatFrontLens implements SupportLens<PhotoSettingsValues.CameraFormatValues> {

  private final CameraStore cameraStore;

  public CameraFormatFrontLens(CameraStore cameraStore) {
    this.cameraStore = cameraStore;
  }

  @Override
  public PhotoSettingsValues.CameraFormatValues defaultFilteredValue() {
    // Enum order decides the default: if FOUR_THREE is unsupported but SIXTEEN_NINE is supported,
    // SIXTEEN_NINE is returned.
    for (PhotoSettingsValues.CameraFormatValues cameraFormatValues : PhotoSettingsValues.CameraFormatValues.values()) {
      if (supports(cameraFormatValues)) {
        return cameraFormatValues;
      }
    }
    throw new IllegalStateException(String.format("No supported values for %s", getClass().getName()));
  }

  @Override
  public boolean supports(PhotoSettingsValues.CameraFormatValues value) {
    // Before any capabilities are loaded every value counts as supported, so the default is then
    // the first enum constant.
    if (cameraStore.state().capabilities.isEmpty()) {
      return true;
    }
    // "1" is the front camera id
    CameraCapabilities capabilities = cameraStore.state().capabilities.get("1");
    // Capabilities are loaded but none exist for the front camera, so no value is supported and
    // defaultFilteredValue throws.
    if (capabilities == null) {
      return false;
    } else {
      switch (value) {
        case FOUR_THREE:
          return capabilities.isFourThreeSupported();
        case SIXTEEN_NINE:
          return capabilities.isSixteenNineSupported();
        case EIGHTEEN_NINE:
          // EIGHTEEN_NINE is decided by the display check rather than a format-support check.
          return capabilities.isEighteenNineDisplay();
        default:
          throw new IllegalStateException("Wrong camera format value passed: " + value);
      }
    }
  }
}
