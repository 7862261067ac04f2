/*
 * Decides which resolutions the front camera, id "1", supports; the answer depends on both the
 * camera capabilities and a camera format. supports uses the front format currently stored in
 * SettingsStore, while the ForFormat variants take the format as an argument. Both default methods
 * pick the first supported resolution in enum order, or the second one when the device profile
 * sets skipFirstFrontResolution.
 */
package com.bq.camera3.camera.settings.lenses;

import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.util.DeviceUtils;

public class CameraResolutionFrontLens implements SupportLens<CommonSettingsValues.CameraResolutionValues> {

  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;

  public CameraResolutionFrontLens(CameraStore cameraStore, SettingsStore settingsStore) {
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
    // The stored front format is read on each call, so the answer changes when that setting
    // changes.
    PhotoSettingsValues.CameraFormatValues currentCameraFormat = settingsStore.getValueOf(Settings.CameraFormatFront.class);
    return supportsForFormat(value, currentCameraFormat);
  }

  @Override
  public CommonSettingsValues.CameraResolutionValues defaultFilteredValue() {
    // Some device profiles use the second supported resolution instead of the first
    boolean everSkipped = false;
    // Example: if the supported resolutions in enum order are A, B and C, the first pass marks A
    // as skipped and B is returned. If only one resolution is supported, the loop ends and the
    // method throws.
    if (DeviceUtils.getDeviceProfile().skipFirstFrontResolution) {
      for (CommonSettingsValues.CameraResolutionValues frontCameraResolution : CommonSettingsValues.CameraResolutionValues.values()) {
        if (supports(frontCameraResolution)) {
          if (!everSkipped){
            everSkipped = true;
          } else {
            return frontCameraResolution;
          }
        }
      }
    } else {
      for (CommonSettingsValues.CameraResolutionValues frontCameraResolution : CommonSettingsValues.CameraResolutionValues.values()) {
        if (supports(frontCameraResolution)) {
          return frontCameraResolution;
        }
      }
    }
    throw new IllegalStateException(String.format("No supported values for %s", getClass().getName()));
  }

  /**
   * Unlike defaultFilteredValue there is no empty-capabilities shortcut: with nothing loaded every
   * check is false, so this throws. The same skip-first rule applies.
   */
  public CommonSettingsValues.CameraResolutionValues defaultFilteredValueForFormat(PhotoSettingsValues.CameraFormatValues value) {
    // Some device profiles use the second supported resolution instead of the first
    boolean everSkipped = false;
    if (DeviceUtils.getDeviceProfile().skipFirstFrontResolution) {
      for (CommonSettingsValues.CameraResolutionValues frontCameraResolution : CommonSettingsValues.CameraResolutionValues.values()) {
        if (supportsForFormat(frontCameraResolution, value)) {
          if (!everSkipped){
            everSkipped = true;
          } else {
            return frontCameraResolution;
          }
        }
      }
    } else {
      for (CommonSettingsValues.CameraResolutionValues frontCameraResolution : CommonSettingsValues.CameraResolutionValues.values()) {
        if (supportsForFormat(frontCameraResolution, value)) {
          return frontCameraResolution;
        }
      }
    }
    throw new IllegalStateException(String.format("No supported values for %s", getClass().getName()));
  }

  private boolean supportsForFormat(CommonSettingsValues.CameraResolutionValues value, PhotoSettingsValues.CameraFormatValues currentCameraFormat) {
    // "1" is the front camera id
    CameraCapabilities capabilities = cameraStore.state().capabilities.get("1");
    // A missing front-camera entry makes every resolution unsupported for every format.
    if (capabilities == null) {
      return false;
    } else {
      return capabilities.isResolutionSupported(value, currentCameraFormat);
    }
  }
}
