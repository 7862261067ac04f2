/*
 * Holds the details of another app's capture request in four final fields, each assigned once in
 * the constructor, and renders them with toString for logging.
 */
package com.bq.camera3.camera.external;

import android.net.Uri;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;

import java.io.File;

/** Store intent data. */
public final class ExternalCameraRequest {
  public final File saveLocation;
  public final Uri destinationUri;
  public final CameraMode outputMode;
  public final PhotoSettingsValues.MicrovideoValues microvideo;

  /** Constructs a new capture request. */
  public ExternalCameraRequest(
      File saveLocation,
      Uri destinationUri,
      CameraMode outputMode,
      PhotoSettingsValues.MicrovideoValues microvideo) {
    // No argument is checked, so any of the four may be null; toString then prints "null" for that
    // value.
    this.saveLocation = saveLocation;
    this.destinationUri = destinationUri;
    this.outputMode = outputMode;
    this.microvideo = microvideo;
  }

  @Override
  public String toString() {
    // Each value is rendered with its own toString, giving the form
    // ExternalCameraRequest{saveLocation=…, destinationUri=…, outputMode=…, microvideo=…}.
    return "ExternalCameraRequest{"
        + "saveLocation="
        + saveLocation
        + ", destinationUri="
        + destinationUri
        + ", outputMode="
        + outputMode
        + ", microvideo="
        + microvideo
        + '}';
  }
}
