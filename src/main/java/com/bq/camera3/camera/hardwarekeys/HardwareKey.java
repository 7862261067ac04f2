package com.bq.camera3.camera.hardwarekeys;

/**
 * Marks the various hardware keys that can be used to trigger actions within the app.
 */
public enum HardwareKey {

  /** {@link HardwareKey} when it's triggered by simply clicking the photo shutter button. */
  SHUTTER_BUTTON,
  /** {@link HardwareKey} when it's triggered by pressing the volume up/down buttons. */
  VOLUME_KEY,
  /** {@link HardwareKey} when it's triggered by pressing the camera key (if available). */
  CAMERA_KEY,
  /** {@link HardwareKey} when it's triggered by the Google Assistant. */
  GOOGLE_ASSISTANT
}
