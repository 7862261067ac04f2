/*
 * Drives the capture session from the camera, preview, photo, video and settings stores. reconcile
 * compares their state with the session state and calls startSession or closeSession, and both
 * return a new state copy. startSession only requests configuration; a volatile flag, shared with
 * the camera callbacks, tracks the in-flight request that isSafe reports.
 */
package com.bq.camera3.camera.hardware.session;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.params.InputConfiguration;
import android.media.ImageReader;
import android.view.Surface;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.Dispatcher;

import java.util.ArrayList;
import java.util.List;

import dagger.Lazy;
import timber.log.Timber;

/**
 * Creates and closes the capture session of the open camera. The session takes the preview
 * surface plus the outputs of the current mode: the recorder surface in video modes, the photo
 * image readers otherwise, reprocessable when they include a YUV reader. Slow motion gets a
 * constrained high-speed session. The outcome arrives
 * as SessionOpenedAction, HighSpeedSessionOpenedAction or SessionFailedAction.
 */
public class SessionControllerImpl implements SessionController {

  private final CameraStore cameraStore;
  /**
   * The preview, photo and video stores are injected as Lazy and resolved with get() at each use.
   */
  private final Lazy<PreviewStore> previewStore;
  private final Lazy<PhotoStore> photoStore;
  private final Lazy<VideoStore> videoStore;
  private final SettingsStore settingsStore;
  private final Dispatcher dispatcher;

  /** True from a session request until the camera reports it configured or failed. */
  private volatile boolean configuring = false;

  public SessionControllerImpl(CameraStore cameraStore, Lazy<PreviewStore> previewStore,
      Lazy<PhotoStore> photoStore, Lazy<VideoStore> videoStore, SettingsStore settingsStore,
      Dispatcher dispatcher) {
    this.cameraStore = cameraStore;
    this.previewStore = previewStore;
    this.photoStore = photoStore;
    this.videoStore = videoStore;
    this.settingsStore = settingsStore;
    this.dispatcher = dispatcher;
  }

  /**
   * Starts a session once the camera is open and the preview surface and its texture exist, and
   * closes it when the camera went away. Any other combination keeps the state.
   */
  @Override
  public SessionState reconcile(SessionState state) {
    CameraState cameraState = cameraStore.state();
    // The camera counts as open only when its status is OPENED and a device object is present;
    // either one alone is not enough.
    boolean cameraOpen = cameraState.status == CameraState.CameraStatus.OPENED
        && cameraState.cameraDevice != null;
    // A start needs a closed session, no pending restart, and both the preview surface and its
    // texture; while restartPending is set, the session stays closed.
    if (cameraOpen && state.status == SessionState.SessionStatus.CLOSED && !state.restartPending
        && previewStore.get().state().previewSurface != null
        && previewStore.get().state().previewTexture != null) {
      return startSession(state);
    }
    // Any status other than CLOSED, OPENING included, is closed once the camera is gone, so a
    // half-configured session is torn down too.
    if (!cameraOpen && state.status != SessionState.SessionStatus.CLOSED) {
      return closeSession(state);
    }
    return state;
  }

  @Override
  public boolean isSafe() {
    return !configuring;
  }

  @Override
  public SessionState startSession(SessionState startingSessionState) {
    CameraDevice device = cameraStore.state().cameraDevice;
    Surface previewSurface = previewStore.get().state().previewSurface;
    // Rechecks the camera and preview because this method is public, and returns the input
    // unchanged when a session is already OPENING or READY, so no second configuration is
    // requested.
    if (cameraStore.state().status != CameraState.CameraStatus.OPENED || device == null
        || previewSurface == null || startingSessionState.status == SessionState.SessionStatus.OPENING
        || startingSessionState.status == SessionState.SessionStatus.READY) {
      return startingSessionState;
    }

    CameraMode mode = (CameraMode) settingsStore.getValueOf(Settings.CameraMode.class);
    List<Surface> surfaces = new ArrayList<>();
    surfaces.add(previewSurface);
    // In video modes the recorder surface is added only when a video controller exists and returns
    // a surface; otherwise the session gets the preview alone.
    if (mode.isVideo()) {
      Surface recorderSurface = videoStore.get().getVideoController() != null
          ? videoStore.get().getVideoController().getSurface() : null;
      if (recorderSurface != null) {
        surfaces.add(recorderSurface);
      }
    } else {
      // Each photo output is added only when its reader exists, so the list holds one to six
      // surfaces.
      PhotoState photoState = photoStore.get().state();
      addReader(surfaces, photoState.jpegImageReader);
      addReader(surfaces, photoState.yuvImageReader);
      addReader(surfaces, photoState.rawImageReader);
      addReader(surfaces, photoState.thumbnailImageReader);
      addReader(surfaces, photoState.codeScannerImageReader);
    }

    // The copy is marked OPENING, has its previous error cleared and is returned right away; the
    // outcome comes later as an action.
    SessionState newState = new SessionState(startingSessionState);
    newState.status = SessionState.SessionStatus.OPENING;
    newState.throwable = null;
    configuring = true;
    try {
      // A high-speed session is used only for slow motion with at least one output besides the
      // preview; slow motion with just the preview surface (list size 1) falls back to a regular
      // session.
      if (mode == CameraMode.SLOWMOTION && surfaces.size() > 1) {
        device.createConstrainedHighSpeedCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
          @Override
          public void onConfigured(CameraCaptureSession session) {
            configuring = false;
            dispatcher.dispatchOnUi(new HighSpeedSessionOpenedAction(
                (CameraConstrainedHighSpeedCaptureSession) session));
          }

          @Override
          public void onConfigureFailed(CameraCaptureSession session) {
            onFailed(session, new IllegalStateException("High speed session configuration failed"));
          }
        }, null);
      } else {
        CameraCaptureSession.StateCallback callback = new CameraCaptureSession.StateCallback() {
          @Override
          public void onConfigured(CameraCaptureSession session) {
            configuring = false;
            dispatcher.dispatchOnUi(new SessionOpenedAction(session));
          }

          @Override
          public void onConfigureFailed(CameraCaptureSession session) {
            onFailed(session, new IllegalStateException("Session configuration failed"));
          }
        };
        // Only auto and manual modes that have a YUV reader get a reprocessable session, and its
        // input configuration copies that reader's width, height and format; every other case gets
        // a plain session.
        ImageReader yuv = mode.isAutoOrManual() ? photoStore.get().state().yuvImageReader : null;
        if (yuv != null) {
          // The YUV (ZSL) frames can be sent back through the camera (WDR, photosolid): the
          // session takes them as input, written through the image writer on its input surface.
          device.createReprocessableCaptureSession(
              new InputConfiguration(yuv.getWidth(), yuv.getHeight(), yuv.getImageFormat()), surfaces, callback, null);
        } else {
          device.createCaptureSession(surfaces, callback, null);
        }
      }
    } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
      // Synchronous errors take the same route as a failed configuration, with no session, but the
      // OPENING state below is still returned; the dispatched failure action is what moves it on.
      Timber.e(e, "Error creating the capture session");
      onFailed(null, e);
    }
    return newState;
  }

  @Override
  public SessionState closeSession(SessionState closingSessionState) {
    // Closes whichever sessions exist on a copy, then always nulls both and marks the copy CLOSED
    // even if a close threw, and clears the configuring flag.
    SessionState newState = new SessionState(closingSessionState);
    try {
      if (newState.captureSession != null) {
        newState.captureSession.close();
      }
      if (newState.highSpeedSession != null) {
        newState.highSpeedSession.close();
      }
    } catch (IllegalStateException e) {
      // The device is already closed, and so is its session.
      Timber.d(e, "Closing a session of a closed camera");
    }
    newState.captureSession = null;
    newState.highSpeedSession = null;
    newState.status = SessionState.SessionStatus.CLOSED;
    configuring = false;
    return newState;
  }

  /**
   * The flag is cleared before dispatching, so isSafe is already true when the failure action is
   * handled.
   */
  private void onFailed(CameraCaptureSession session, Throwable throwable) {
    configuring = false;
    dispatcher.dispatchOnUi(new SessionFailedAction(session, throwable));
  }

  private static void addReader(List<Surface> surfaces, android.media.ImageReader reader) {
    if (reader != null) {
      surfaces.add(reader.getSurface());
    }
  }
}
