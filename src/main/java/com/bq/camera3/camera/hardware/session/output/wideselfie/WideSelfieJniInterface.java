/*
 * Declares static entry points into a native wide-selfie engine that runs inside the loaded
 * library. The Java class holds no state of its own, so every call reaches the native side
 * directly.
 */
package com.bq.camera3.camera.hardware.session.output.wideselfie;

import com.getkeepsafe.relinker.ReLinker;
import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

public class WideSelfieJniInterface {
  // The engine is part of the panorama library.
  static {
    // Runs once when the class is first loaded, so the library is in place before any native
    // method is invoked.
    ReLinker.loadLibrary(App.getInstance(), "panorama-lib");
  }

  public static native int getCaptureProgress();

  public static native boolean isCaptureFinished();

  public static native byte[] processFrame(ByteBuffer frame, int frameLength, int loadedImages);

  public static native byte[] getFinalResult();

  public static native void releaseWideSelfieEngine();

  public static native void initWideSelfieEngine(int numImages, int elementsLength, int frameOrientation);

  public static native void stopCaptureProcess();
}
