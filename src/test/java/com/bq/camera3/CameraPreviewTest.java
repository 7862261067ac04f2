package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraManager;
import android.view.Surface;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AeState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.flux.Store;
import com.infinix.bqcamera.R;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * From the launcher intent the camera opens, the capture session is configured with the
 * preview and capture surfaces and becomes READY, the repeating preview request runs and its
 * results reach the 3A state; pause and resume close and reopen; a camera that cannot open ends
 * in the error state and its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewTest {

  static ActivityController<Activity> launch() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ActivityController<Activity> controller = Launch.start(intent, true);
    runUntilPreviewRuns();
    return controller;
  }

  /** The camera threads run in real time: the looper runs until the session is ready or 5 s pass. */
  private static void runUntilPreviewRuns() throws InterruptedException {
    Launch.runUntil(() -> ((CameraState) state(CameraStore.class)).status == CameraState.CameraStatus.OPENED
        && ((SessionState) state(SessionStore.class)).status == SessionState.SessionStatus.READY, 5000);
  }

  @SuppressWarnings("unchecked")
  static <S> S state(Class<?> store) {
    return (S) ((Store<?>) App.getInstance().getAppComponent().getStores().get(store)).state();
  }

  private static CaptureSessionStandIn session() {
    CameraCaptureSession session = ((SessionState) state(SessionStore.class)).captureSession;
    assertNotNull(session);
    return Shadow.extract(session);
  }

  @Test
  public void startOpensTheCameraAndRunsThePreviewSession() throws Exception {
    Activity activity = launch().get();

    CameraState camera = state(CameraStore.class);
    assertEquals(CameraState.CameraStatus.OPENED, camera.status);
    assertEquals("0", camera.cameraDevice.getId());
    SessionState sessionState = state(SessionStore.class);
    assertEquals(SessionState.SessionStatus.READY, sessionState.status);

    // The session holds the preview surface and the photo readers' surfaces.
    CaptureSessionStandIn session = session();
    Surface preview = ((com.bq.camera3.camera.preview.PreviewState) state(PreviewStore.class)).previewSurface;
    assertTrue(session.outputs().contains(preview));
    PhotoState photo = state(PhotoStore.class);
    assertNotNull(photo.jpegImageReader);
    assertTrue(session.outputs().contains(photo.jpegImageReader.getSurface()));

    // The repeating preview request runs, and its results moved the 3A state as the camera's did.
    assertTrue(session.isRepeating());
    assertFalse(session.requests().isEmpty());
    // The camera's frames reach the preview texture and the render thread draws them.
    Object renderThread = ReflectionHelpers.getField(activity.findViewById(R.id.preview_texture), "renderThread");
    assertTrue(Launch.runUntil(() -> (long) ReflectionHelpers.getField(renderThread, "requestsDrawn") > 3, 3000));
    // The 3A store reads every fourth result.
    assertTrue(Launch.runUntil(() -> {
      ThreeAState threeA = state(ThreeAStore.class);
      return threeA.afState.state == AfState.PASSIVE_FOCUSED
          && threeA.aeState.state == AeState.CONVERGED;
    }, 3000));
  }

  @Test
  public void pauseClosesCameraAndSessionAndResumeReopensThem() throws Exception {
    ActivityController<Activity> controller = launch();
    CaptureSessionStandIn first = session();

    controller.pause();
    Launch.runLooper(500);
    assertEquals(CameraState.CameraStatus.CLOSED, ((CameraState) state(CameraStore.class)).status);
    assertEquals(SessionState.SessionStatus.CLOSED, ((SessionState) state(SessionStore.class)).status);
    assertTrue(first.isClosed());
    assertFalse(first.isRepeating());

    controller.resume();
    runUntilPreviewRuns();
    assertEquals(CameraState.CameraStatus.OPENED, ((CameraState) state(CameraStore.class)).status);
    assertEquals(SessionState.SessionStatus.READY, ((SessionState) state(SessionStore.class)).status);
    CaptureSessionStandIn second = session();
    assertNotSame(first, second);
    assertTrue(second.isRepeating());
  }

  @Test
  public void startingAgainAfterBackShowsThePreviewAndTakesAPhoto() throws Exception {
    ActivityController<Activity> first = launch();
    assertTrue(Launch.runUntil(() -> first.get().findViewById(R.id.shutter_button).isEnabled(), 3000));
    PhotoCaptureTest.takePhoto(first.get());
    // Back ends the activity; the process and its stores stay, as on a phone.
    first.get().onBackPressed();
    first.pause().stop().destroy();
    Launch.runLooper(500);

    Activity second = PhotoCaptureTest.start();
    Object renderThread = ReflectionHelpers.getField(second.findViewById(R.id.preview_texture), "renderThread");
    assertTrue(Launch.runUntil(() -> (long) ReflectionHelpers.getField(renderThread, "requestsDrawn") > 0, 3000));
    int before = PhotoCaptureTest.photos().length;
    File photo = PhotoCaptureTest.takePhoto(second);
    assertTrue(Launch.runUntil(() -> PhotoCaptureTest.photos().length > before, 5000));
    // The memory debug view of the screen shown follows the shared pool (the closed screen's no longer).
    android.widget.TextView poolLabel = (android.widget.TextView)
        ((android.view.ViewGroup) second.findViewById(R.id.memory_debug_view)).getChildAt(0);
    assertTrue(Launch.runUntil(() -> poolLabel.getText().length() > 0, 2000));
    assertEquals(1, com.bq.ralrator.memory.PoolHolder.getSharedPool().getListeners().size());
    // Saved once: the second activity leaves the app's stores initialised as they are.
    Launch.runLooper(500);
    try (android.database.Cursor rows = second.getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        null, android.provider.MediaStore.Images.Media.DATA + "=?", new String[] {photo.getPath()}, null)) {
      assertEquals(1, rows.getCount());
    }
  }

  @Test
  public void aCameraThatCannotOpenShowsTheErrorDialog() throws Exception {
    ActivityController<Activity> controller = launch();
    controller.pause();
    Launch.runLooper(500);

    // The back camera goes away while the app is in the background.
    CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CAMERA_SERVICE);
    shadowOf(manager).removeCamera("0");
    controller.resume();
    Launch.runUntil(() -> ((CameraState) state(CameraStore.class)).status == CameraState.CameraStatus.ERROR, 5000);

    assertEquals(CameraState.CameraStatus.ERROR, ((CameraState) state(CameraStore.class)).status);
    assertEquals(SessionState.SessionStatus.CLOSED, ((SessionState) state(SessionStore.class)).status);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    assertTrue(dialog.isShowing());
    assertEquals(controller.get().getString(R.string.camera_error),
        shadowOf(dialog).getMessage().toString());

    // Once the camera is back, the dialog's button reopens it and the preview runs again.
    CameraStandIn.install();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    runUntilPreviewRuns();
    assertEquals(CameraState.CameraStatus.OPENED, ((CameraState) state(CameraStore.class)).status);
    assertEquals(SessionState.SessionStatus.READY, ((SessionState) state(SessionStore.class)).status);
  }
}
