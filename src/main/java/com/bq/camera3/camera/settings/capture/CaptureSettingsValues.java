/*
 * Enums pairing capture setting choices with camera2 constants: the AF and AE values carry the
 * mode integer the mapper writes, and the HDR enum offers two checks on the chosen state.
 */
package com.bq.camera3.camera.settings.capture;

import android.hardware.camera2.CaptureRequest;

public class CaptureSettingsValues {
  public enum HdrValues {
    UNDEFINED,

    AUTO,
    MANUAL_PLUS,
    MANUAL_DEFAULT,
    OFF;

    public boolean isManualModeEnabled() {
      return this == MANUAL_DEFAULT || this == MANUAL_PLUS;
    }

    /**
     * UNDEFINED counts as enabled, since only OFF returns false.
     */
    public boolean isEnabled() {
      return this != OFF;
    }
  }

  public enum AutoFocusValues {
    OFF(CaptureRequest.CONTROL_AF_MODE_OFF),
    AUTO(CaptureRequest.CONTROL_AF_MODE_AUTO),
    CONTINUOUS_PICTURE(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE),
    CONTINUOUS_VIDEO(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);

    public final Integer afMode;

    AutoFocusValues(Integer afMode) {
      this.afMode = afMode;
    }
  }

  public enum AutoExposureValues {
    /**
     * AUTO means auto exposure with auto flash, not plain CONTROL_AE_MODE_ON.
     */
    AUTO(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH),
    ON(CaptureRequest.CONTROL_AE_MODE_ON),
    OFF(CaptureRequest.CONTROL_AE_MODE_OFF),
    ALWAYS_FLASH(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);

    public final int aeMode;

    AutoExposureValues(int aeMode) {
      this.aeMode = aeMode;
    }
  }

}
