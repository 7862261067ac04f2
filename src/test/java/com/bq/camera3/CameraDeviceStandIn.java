/*
 * Every way of creating a session ends in createCaptureSession, which checks the device, resolves
 * the handler, closes the previous session, builds a new one without running its constructor, and
 * posts onConfigured or onConfigureFailed. The reprocessable and high-speed variants call it and
 * then read or wrap the session it just stored in `current`. That field is the only shared state,
 * so callers must not reorder the creation and the field writes that follow it.
 */
package com.bq.camera3;

import android.hardware.camera2.CameraAccessException;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraConstrainedHighSpeedCaptureSessionImpl;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for an open camera device, over Robolectric's: it configures capture sessions with the
 * outputs the app gives (failing the configuration when there is none or one is not valid), takes
 * a null handler as the calling thread's looper as the camera does, opens constrained high-speed
 * sessions (see {@link CaptureSessionStandIn.HighSpeedStandIn}), closes the previous session
 * when a new one is created and closes the current one when the device closes. A reprocessable
 * session also has an input surface (see ImageWriterStandIn). A session of an
 * operating mode (the hidden createCustomCaptureSession) is configured the same way.
 */
@Implements(value = CameraDeviceImpl.class, minSdk = Build.VERSION_CODES.P, isInAndroidSdk = false)
public class CameraDeviceStandIn extends ShadowCameraDeviceImpl {

  @RealObject private CameraDeviceImpl device;
  /**
   * The session from the latest create call, kept even when configuration failed; the
   * reprocessable and high-speed paths read it right after createCaptureSession returns.
   */
  private CameraCaptureSession current;

  @Implementation(minSdk = Build.VERSION_CODES.P)
  @Override
  protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
      Handler handler) throws CameraAccessException {
    // Runs first, so if it throws, no session is built and the previous one stays open.
    checkIfCameraClosedOrInError();
    if (handler == null) {
      Looper looper = Looper.myLooper();
      if (looper == null) {
        // Thrown before the previous session is closed, so a bad call leaves `current` as it was.
        throw new IllegalArgumentException("No handler given, and current thread has no looper!");
      }
      handler = new Handler(looper);
    }
    // Only one session per device stays open: the old one is closed before the new one replaces
    // it.
    if (current != null) {
      current.close();
    }
    // Built without its constructor, so the callback and owning device are written into its fields
    // by reflection.
    CameraCaptureSessionImpl session = Shadow.newInstanceOf(CameraCaptureSessionImpl.class);
    ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mStateCallback", callback);
    ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mDeviceImpl", device);
    // A null or empty list fails; otherwise every surface must be non-null and either valid or
    // known to one of the reader, texture or recorder helpers. For [preview, null], `&=` turns
    // false on the second surface and stays false, so onConfigureFailed is posted.
    boolean valid = outputs != null && !outputs.isEmpty();
    if (valid) {
      for (Surface surface : outputs) {
        valid &= surface != null && (surface.isValid() || ImageReaderStandIn.owns(surface)
            || SurfaceTextureStandIn.of(surface) != null || MediaRecorderStandIn.owns(surface));
      }
    }
    // Set before the outcome is known, so a failed session is still closed by the next create or
    // by close().
    current = session;
    if (valid) {
      ((CaptureSessionStandIn) Shadow.extract(session)).configure(outputs);
      // Posted, not called: the callback runs on a later turn of the handler's looper, after this
      // method has returned.
      handler.post(() -> callback.onConfigured(session));
    } else {
      handler.post(() -> callback.onConfigureFailed(session));
    }
  }

  /** The hidden call for a session of a given operating mode: configured like any other session. */
  @Implementation(minSdk = Build.VERSION_CODES.P)
  protected void createCustomCaptureSession(InputConfiguration inputConfig, List<OutputConfiguration> outputs,
      int operatingMode, CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
    // The input configuration and operating mode are not used; only each output's surface is
    // passed on.
    List<Surface> surfaces = new ArrayList<>();
    for (OutputConfiguration output : outputs) {
      surfaces.add(output.getSurface());
    }
    createCaptureSession(surfaces, callback, handler);
  }

  /** A reprocessable session: configured like any other, with an input surface for an ImageWriter. */
  @Implementation(minSdk = Build.VERSION_CODES.P)
  protected void createReprocessableCaptureSession(InputConfiguration inputConfig, List<Surface> outputs,
      CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
    createCaptureSession(outputs, callback, handler);
    // The configure callback is posted, so when the handler runs on the calling thread, this input
    // surface is already set when the callback runs.
    ReflectionHelpers.setField(CameraCaptureSessionImpl.class, current, "mInput", new Surface());
  }

  /**
   * A constrained high-speed session: one or two outputs (the preview and the recorder) on a camera
   * that lists high-speed configurations, over a session of this device.
   */
  @Implementation(minSdk = Build.VERSION_CODES.P)
  protected void createConstrainedHighSpeedCaptureSession(List<Surface> outputs,
      CameraCaptureSession.StateCallback callback, Handler handler) throws CameraAccessException {
    CameraCharacteristics characteristics = ((CameraManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics(device.getId());
    // Thrown before any session exists: a camera with no high-speed video sizes, or 0 or more than
    // 2 outputs. With 3 outputs, size() > 2 rejects it.
    if (characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getHighSpeedVideoSizes().length == 0
        || outputs == null || outputs.isEmpty() || outputs.size() > 2) {
      throw new IllegalArgumentException("Output surface list is not valid for a high speed session");
    }
    // The wrapper the app receives; the inner callback swaps the plain session for this object in
    // all three callbacks.
    CameraConstrainedHighSpeedCaptureSessionImpl highSpeed =
        Shadow.newInstanceOf(CameraConstrainedHighSpeedCaptureSessionImpl.class);
    createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
      @Override
      public void onConfigured(CameraCaptureSession session) {
        callback.onConfigured(highSpeed);
      }

      @Override
      public void onConfigureFailed(CameraCaptureSession session) {
        callback.onConfigureFailed(highSpeed);
      }

      @Override
      public void onClosed(CameraCaptureSession session) {
        callback.onClosed(highSpeed);
      }
    }, handler);
    // Written after the inner session exists and before any posted callback can run on the calling
    // thread's looper.
    ReflectionHelpers.setField(highSpeed, "mSessionImpl", current);
    ReflectionHelpers.setField(highSpeed, "mCharacteristics", characteristics);
  }

  @Implementation
  @Override
  protected void close() {
    // Cleared after closing so a second close() does not close the same session again.
    if (current != null) {
      current.close();
      current = null;
    }
    super.close();
  }
}
