/*
 * Decides which resolutions the rear camera, id "0", supports, checking each one against the
 * capabilities for a camera format. supports uses the rear format currently stored in
 * SettingsStore, while defaultFilteredValueForFormat takes the format as an argument. Both
 * defaults return the first supported resolution in enum order, with no skip rule, and throw
 * IllegalStateException if none is supported.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

public class CameraResolutionRearLens implements SupportLens<CommonSettingsValues.CameraResolutionValues> {

  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;

  public CameraResolutionRearLens(CameraStore cameraStore, SettingsStore settingsStore) {
    this.cameraStore = cameraStore;
    this.settingsStore = settingsStore;
  }

  @Override
  public boolean supports(CommonSettingsValues.CameraResolutionValues value) {
    // With no capabilities loaded every resolution counts as supported, and the format setting is
    // not read at all.
    if (cameraStore.state().capabilities.isEmpty()) {
      return true;
    }
    // The stored rear format is read on each call, so the answer changes when that setting
    // changes.
    PhotoSettingsValues.CameraFormatValues currentCameraFormat = settingsStore.getValueOf(Settings.CameraFormatRear.class);
    return supportsForFormat(value, currentCameraFormat);
  }

  @Override
  public CommonSettingsValues.CameraResolutionValues defaultFilteredValue() {
    // Enum order decides the default: if the first constant is unsupported for the current format,
    // the next supported one is returned.
    for (CommonSettingsValues.CameraResolutionValues cameraResolutionValues : CommonSettingsValues.CameraResolutionValues.values()) {
      if (supports(cameraResolutionValues)) {
        return cameraResolutionValues;
      }
    }
    throw new IllegalStateException(String.format("No supported values for %s", getClass().getName()));
  }

  /**
   * There is no empty-capabilities shortcut here, so with nothing loaded every check is false and
   * this throws.
   */
  public CommonSettingsValues.CameraResolutionValues defaultFilteredValueForFormat(PhotoSettingsValues.CameraFormatValues value) {
    for (CommonSettingsValues.CameraResolutionValues cameraResolutionValues : CommonSettingsValues.CameraResolutionValues.values()) {
      if (supportsForFormat(cameraResolutionValues, value)) {
        return cameraResolutionValues;
      }
    }
    throw new IllegalStateException(String.format("No supported values for %s", getClass().getName()));
  }

  private boolean supportsForFormat(CommonSettingsValues.CameraResolutionValues value, PhotoSettingsValues.CameraFormatValues currentCameraFormat) {
    // "0" is the rear camera id
    CameraCapabilities capabilities = cameraStore.state().capabilities.get("0");
    // A missing rear-camera entry makes every resolution unsupported for every format.
    if (capabilities == null) {
      return false;
    } else {
      return capabilities.isResolutionSupported(value, currentCameraFormat);
    }
  }
}
