/*
 * Exposes the static native entry points of a panorama library, together with a public rotation
 * lookup table. The library is loaded when the class is first initialized. Frames go in as
 * ByteBuffers, and results come back as byte arrays or plain status values. The work itself is
 * done in the native code.
 */
package com.bq.camera3.camera.hardware.session.output.panorama;

import com.getkeepsafe.relinker.ReLinker;
import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

public class PanoramaJniInterface {
  // Rotation lookup table.
  public final static int[][] rotationTable = {
      {90, 0, 0, 2}, {90, 0, 1, 3}, {90, 0, 2, 1}, {90, 0, 3, 0},
      {90, 270, 0, 0}, {90, 270, 1, 1}, {90, 270, 2, 2}, {90, 270, 3, 3},
      {90, 180, 0, 3}, {90, 180, 1, 2}, {90, 180, 2, 0}, {90, 180, 3, 1},
      {90, 90, 0, 1}, {90, 90, 1, 0}, {90, 90, 2, 3}, {90, 90, 3, 2},

      {270, 0, 0, 3}, {270, 0, 1, 2}, {270, 0, 2, 0}, {270, 0, 3, 1},
      {270, 270, 0, 1}, {270, 270, 1, 0}, {270, 270, 2, 3}, {270, 270, 3, 2},
      {270, 180, 0, 2}, {270, 180, 1, 3}, {270, 180, 2, 1}, {270, 180, 3, 0},
      {270, 90, 0, 0}, {270, 90, 1, 1}, {270, 90, 2, 2}, {270, 90, 3, 3},
  };

  static {
    // ReLinker loads the library during class initialization, so App.getInstance() must already be
    // available before any native method here is first called.
    ReLinker.loadLibrary(App.getInstance(), "panorama-lib");
  }

  public static native void initPanoramaEngine(int sensorRotation, int direction);
  public static native void finishPanoramaEngine();
  public static native byte[] processFrame(ByteBuffer y, int ty, int th);
  public static native void startCaptureProcess();
  public static native void stopCaptureProcess();
  public static native boolean isCaptureFinished();
  public static native int getCaptureProgress();
  public static native byte[] getFinalResult();
}
