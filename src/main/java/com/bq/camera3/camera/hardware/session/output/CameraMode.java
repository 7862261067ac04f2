/*
 * Lists the camera's capture modes, each tied to a string resource for its display name, and
 * groups them through predicates. The video group is VIDEO plus the three high-speed modes, and
 * the photo group is the other five, so each constant passes exactly one of isVideo and isPhoto.
 */
package com.bq.camera3.camera.hardware.session.output;

import android.content.Context;

import com.infinix.bqcamera.R;

public enum CameraMode {
  PANORAMA(R.string.pref_camera_mode_panorama),
  PHOTO_AUTO(R.string.pref_camera_mode_auto),
  PHOTO_MANUAL(R.string.pref_camera_mode_manual),
  PORTRAIT(R.string.pref_camera_mode_portrait),
  PHOTO_BEAUTY(R.string.pref_camera_mode_beauty),
  VIDEO(R.string.pref_camera_mode_video),
  TIMELAPSE(R.string.pref_camera_mode_timelapse),
  SLOWMOTION(R.string.pref_camera_mode_slowmotion),
  FASTMOTION(R.string.pref_camera_mode_fastmotion),
  ;

  private final int stringResource;

  CameraMode(int stringResource) {
    this.stringResource = stringResource;
  }

  /**
   * The name is read from the given Context's resources each time, not stored.
   */
  public String getDisplayName(Context context) {
    return context.getString(stringResource);
  }

  public boolean isVideo() {
    return this == VIDEO
        || this == TIMELAPSE
        || this == SLOWMOTION
        || this == FASTMOTION;
  }

  /**
   * VIDEO is the only video mode left out here.
   */
  public boolean isHighSpeed() {
    return this == TIMELAPSE
        || this == SLOWMOTION
        || this == FASTMOTION;
  }

  public boolean isPhoto() {
    return this == PANORAMA
        || this == PHOTO_AUTO
        || this == PHOTO_MANUAL
        || this == PORTRAIT
        || this == PHOTO_BEAUTY;
  }

  public boolean isAutoOrManual() {
    return this == PHOTO_AUTO
        || this == PHOTO_MANUAL;
  }

  public boolean isAutoManualOrBeauty() {
    return this == PHOTO_AUTO
        || this == PHOTO_MANUAL
        || this == PHOTO_BEAUTY;
  }

  /**
   * PHOTO_MANUAL fails here even though it passes isAutoOrManual.
   */
  public boolean isPortraitAutoOrBeauty() {
    return this == PORTRAIT
        || this == PHOTO_AUTO
        || this == PHOTO_BEAUTY;
  }

  /**
   * Every photo mode except PANORAMA; PORTRAIT passes here but fails isAutoOrManual.
   */
  public boolean isNonPanoramaPhoto() {
    return this == PORTRAIT
        || this == PHOTO_AUTO
        || this == PHOTO_MANUAL
        || this == PHOTO_BEAUTY;
  }
}
