/*
 * Defines the capture modes shown as tabs, each with a string resource id for its tab label and a
 * flag saying whether the tab is offered. Availability is fixed when the enum loads: slow motion
 * follows the device profile and the other three are always on. getAvailableModes and
 * getTabPosition both walk values() in declaration order, so a tab's position is its index among
 * available modes. toOutputType converts each mode to the session output enum of the same name.
 */
package com.bq.camera3.camera.preview;

import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The different modes of capture for the tabs.
 */
public enum CameraMode {
  FASTMOTION(R.string.pref_camera_mode_fastmotion, true),
  /**
   * The device profile is read once, when the enum constants are initialised.
   */
  SLOWMOTION(R.string.pref_camera_mode_slowmotion,
      DeviceUtils.getDeviceProfile().slowMotion.available), VIDEO(R.string.pref_camera_mode_video,
      true), TIMELAPSE(R.string.pref_camera_mode_timelapse, true);

  final int tabNameId;
  final boolean isTabAvailable;

  CameraMode(int tabNameId, boolean isTabAvailable) {
    this.tabNameId = tabNameId;
    this.isTabAvailable = isTabAvailable;
  }

  public int getTabNameId() {
    return tabNameId;
  }

  /**
   * Keeps declaration order, so the array lines up with the positions getTabPosition reports.
   */
  public static CameraMode[] getAvailableModes() {
    List<CameraMode> available = new ArrayList<>();
    for (CameraMode mode : CameraMode.values()) {
      if (mode.isTabAvailable) {
        available.add(mode);
      }
    }
    return available.toArray(new CameraMode[available.size()]);
  }

  /**
   * What is the index of this Tab?
   *
   * @return position in the tabs list.
   */
  public int getTabPosition() {
    // Counts the available modes declared before this one. With slow motion unavailable, VIDEO
    // gives 1: FASTMOTION raises the index to 1, SLOWMOTION is skipped and VIDEO matches. Equality
    // is tested before availability, so an unavailable mode still returns the count of available
    // modes ahead of it.
    int index = 0;
    for (CameraMode cameraMode : values()) {
      if (this.equals(cameraMode)) {
        return index;
      }
      if (!cameraMode.isTabAvailable()) {
        continue;
      }
      index++;
    }
    return -1;
  }

  /**
   * This capture mode is available?
   *
   * @return whether this tab is available or not.
   */
  public boolean isTabAvailable() {
    return isTabAvailable;
  }

  public com.bq.camera3.camera.hardware.session.output.CameraMode toOutputType() {
    switch (this) {
      case SLOWMOTION:
        return com.bq.camera3.camera.hardware.session.output.CameraMode.SLOWMOTION;
      case FASTMOTION:
        return com.bq.camera3.camera.hardware.session.output.CameraMode.FASTMOTION;
      case TIMELAPSE:
        return com.bq.camera3.camera.hardware.session.output.CameraMode.TIMELAPSE;
      case VIDEO:
        return com.bq.camera3.camera.hardware.session.output.CameraMode.VIDEO;
      default:
        return com.bq.camera3.camera.hardware.session.output.CameraMode.VIDEO;
    }
  }
}
