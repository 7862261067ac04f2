/*
 * Robolectric tests that launch the camera activity and drive its controls with clicks, synthetic
 * touch streams and key events. They poll with Launch.runUntil until store states, views and the
 * capture requests recorded by the CaptureSessionStandIn shadow match. The static helpers take no
 * test state and are package-visible, so other tests reuse them. Each test starts from
 * CameraPreviewTest.launch. Tests that set the static CaptureSessionStandIn.faces reset it in
 * finally, so later tests see no face.
 */
package com.bq.camera3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CaptureRequest;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraCapabilities;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.preview.zoom.ZoomUtil;

import java.util.List;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.AfStatus;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetected;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAState;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewMode;
import com.bq.camera3.camera.views.SlidingTabLayout;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.sound.SoundPlayerState;
import com.bq.camera3.camera.sound.SoundPlayerStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.infinix.bqcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * The controls on the main screen, each used from the start with the user's gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

  /**
   * True only when the camera store reports OPENED for the given id and the session is READY. The
   * tests use 0 for the back camera and 1 for the front one.
   */
  static boolean ready(String cameraId) {
    CameraState camera = CameraPreviewTest.state(CameraStore.class);
    SessionState session = CameraPreviewTest.state(SessionStore.class);
    return camera.status == CameraState.CameraStatus.OPENED && camera.cameraDevice.getId().equals(cameraId)
        && session.status == SessionState.SessionStatus.READY;
  }

  static SettingsStore settings() {
    // A fresh lookup on each call; the polling lambdas read settings through it every time they
    // run.
    return (SettingsStore) com.bq.camera3.camera.app.App.getInstance().getAppComponent().getStores()
        .get(SettingsStore.class);
  }

  @Test
  public void switchCameraButtonOpensTheFrontCameraAndBack() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    View button = activity.findViewById(R.id.switch_camera_button);
    // Clicks only after the button reports enabled, waiting up to 3000 ms.
    assertTrue(Launch.runUntil(button::isEnabled, 3000));
    // Kept to prove by identity that switching builds a new capture session.
    Object firstSession = ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession;

    button.performClick();
    // Waits up to 5000 ms for camera 1 to be open with a ready session.
    assertTrue(Launch.runUntil(() -> ready("1"), 5000));
    assertEquals("1", settings().getValueOf(Settings.CameraId.class));
    assertNotSame(firstSession, ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession);

    // Waits for the button to be enabled again before switching back.
    assertTrue(Launch.runUntil(button::isEnabled, 3000));
    button.performClick();
    assertTrue(Launch.runUntil(() -> ready("0"), 5000));
    assertEquals("0", settings().getValueOf(Settings.CameraId.class));
  }

  /** A finger taps the tab strip where the tab is drawn. */
  static void tapTab(SlidingTabLayout tabs, int index) {
    // getTabCenterX is called by reflection with the tab index; its result is taken as an offset
    // from the strip's middle.
    int center = ReflectionHelpers.callInstanceMethod(tabs, "getTabCenterX",
        ReflectionHelpers.ClassParameter.from(int.class, index));
    // For example, a 1080 px strip, a centre offset of -300 and no scroll give x = 240.
    float x = tabs.getWidth() / 2f + center - tabs.getScrollX();
    long now = android.os.SystemClock.uptimeMillis();
    // A down and an up at mid-height, 50 ms apart by event time, read as a tap rather than a hold.
    tabs.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, tabs.getHeight() / 2f, 0));
    tabs.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, tabs.getHeight() / 2f, 0));
  }

  /**
   * Taps the mode's tab until the app takes the mode and its session is ready (the strip ignores
   * taps while the preview is covered, for example during the mode change that follows the start).
   */
  static boolean chooseMode(Activity activity, PreviewMode mode) throws InterruptedException {
    SlidingTabLayout tabs = activity.findViewById(R.id.tab_layout);
    return Launch.runUntil(() -> {
      // Taps only while the mode is not yet taken, so the poll stops tapping after success.
      if (settings().getValueOf(Settings.CameraMode.class) != mode.toCaptureMode()) {
        tapTab(tabs, mode.getTabIndex());
      }
      // Success also needs the back camera's session ready, all within 8000 ms.
      return settings().getValueOf(Settings.CameraMode.class) == mode.toCaptureMode() && ready("0");
    }, 8000);
  }

  @Test
  public void aTapOnTheModeTabsRestartsTheSessionInThatMode() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    // Saved to check by identity that the mode change built a new session.
    Object firstSession = ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession;
    // The tab titles checked next are read from the strip's private titles field.
    SlidingTabLayout tabs = activity.findViewById(R.id.tab_layout);
    // The strip shows the profile's photo modes (no portrait on the default profile).
    assertArrayEquals(new String[] {"Manual", "Auto", "Beauty", "Panorama"}, ReflectionHelpers.getField(tabs, "titles"));

    assertTrue(chooseMode(activity, PreviewMode.PANORAMA));
    assertNotSame(firstSession, ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession);
    assertEquals(CameraMode.PANORAMA, settings().getValueOf(Settings.PhotoMode.class));
    // The panorama session has no JPEG image reader.
    assertNull(((PhotoState) CameraPreviewTest.state(PhotoStore.class)).jpegImageReader);
    // The camera cannot be switched in panorama.
    assertFalse(activity.findViewById(R.id.switch_camera_button).isEnabled());
  }

  /** The last request the camera was sent, repeating or single. */
  static CaptureRequest lastRequest() {
    List<CaptureRequest> requests = ((CaptureSessionStandIn) Shadow.extract(
        ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession)).requests();
    return requests.get(requests.size() - 1);
  }

  /** Two fingers on the preview that move apart by the given distance. */
  static void pinch(View view, float spread) {
    // All events share this down time, so they form one gesture.
    long now = SystemClock.uptimeMillis();
    float cx = view.getWidth() / 2f;
    float cy = view.getHeight() / 2f;
    MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
    // Pointer ids 0 and 1 identify the two fingers across the stream.
    props[0].id = 0;
    props[1].id = 1;
    // The first finger goes down alone, 100 px left of centre.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx - 100, cy, 0));
    for (int step = 0; step <= 10; step++) {
      // The half distance from centre grows linearly. For spread 200, d is 100, 200 and 300 at
      // steps 0, 5 and 10, so the fingers end 600 px apart.
      float d = 100 + spread * step / 10;
      MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
      coords[0].x = cx - d;
      coords[0].y = cy;
      coords[1].x = cx + d;
      coords[1].y = cy;
      // Step 0 is the second finger's ACTION_POINTER_DOWN and step 10 its ACTION_POINTER_UP, with
      // pointer index 1 shifted into the action. The steps between are moves, 20 ms apart.
      int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
          : step == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
      view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * step, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
    // The last up lands where the first finger ended, at cx - 100 - spread.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, cx - 100 - spread, cy, 0));
  }

  @Test
  public void pinchWheelAndVolumeKeysZoomThePreviewRequest() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    // Capabilities of camera 0, used to compute the expected crop rect.
    CameraCapabilities capabilities = ((CameraState) CameraPreviewTest.state(CameraStore.class)).capabilities.get("0");
    ZoomStore zoom = (ZoomStore) App.getInstance().getAppComponent().getStores().get(ZoomStore.class);

    // Fingers spreading from 200 to 600 px apart must zoom past 1.5x.
    pinch(activity.findViewById(R.id.gesture_detector_layout), 200);
    assertTrue(Launch.runUntil(() -> zoom.state().currentZoom > 1.5f, 2000));
    // The request carries the crop of the zoom, and the indicator shows it.
    View indicator = activity.findViewById(R.id.zoom_dotted_wheel_value_indicator);
    TextView text = ReflectionHelpers.getField(indicator, "valueText");
    // Holds when the last request's crop equals ZoomUtil's rect for the current zoom and the
    // indicator shows that zoom with one decimal, for example 1.73 as 1.7x. Locale.US keeps the
    // decimal point a dot.
    java.util.function.BooleanSupplier zoomShown = () -> ZoomUtil.getZoomRect(capabilities, zoom.state().currentZoom)
        .equals(lastRequest().get(CaptureRequest.SCALER_CROP_REGION))
        && text.getText().toString().equals(String.format(java.util.Locale.US, "%.1fx", zoom.state().currentZoom));
    assertTrue(Launch.runUntil(zoomShown, 2000));

    // The volume keys set to zoom step it by a tenth.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        Settings.VolumeKeysPhoto.class, PhotoSettingsValues.VolumeKeysPhotoValues.ZOOM));
    // Zoom before the key press, read after the volume keys were set to ZOOM by a direct dispatch,
    // with no settings screen involved.
    float before = zoom.state().currentZoom;
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
    // One VOLUME_UP press must add 0.1, for example 1.6 to 1.7, within 1e-4 for float error, and
    // the request and indicator must follow.
    assertTrue(Launch.runUntil(() -> Math.abs(zoom.state().currentZoom - before - 0.1f) < 1e-4 && zoomShown.getAsBoolean(), 2000));

    // A drag from the indicator opens the wheel and turns it.
    float x = indicator.getWidth() / 2f;
    // The drag starts at the indicator's centre and moves 100 px left in ten 10 px steps, 30 ms
    // apart.
    long now = SystemClock.uptimeMillis();
    indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    for (int step = 1; step <= 10; step++) {
      indicator.dispatchTouchEvent(MotionEvent.obtain(now, now + 30 * step, MotionEvent.ACTION_MOVE, x - 10 * step, 10, 0));
    }
    indicator.dispatchTouchEvent(MotionEvent.obtain(now, now + 330, MotionEvent.ACTION_UP, x - 100, 10, 0));
    // Checked without polling: the wheel must be visible right after the drag events.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.zoom_dotted_wheel).getVisibility());
    // The drag must add more than a whole 1x to the zoom.
    assertTrue(Launch.runUntil(() -> zoom.state().currentZoom > before + 1 && zoomShown.getAsBoolean(), 2000));

    // A tap on the preview closes the wheel, and a long press on the indicator opens it again.
    View wheel = activity.findViewById(R.id.zoom_dotted_wheel);
    View preview = activity.findViewById(R.id.gesture_detector_layout);
    // Tapped through the decor view at a third of the preview's size. A 50 ms hold means tap runs
    // no looper between down and up.
    tap(activity.getWindow().getDecorView(), preview.getWidth() / 3f, preview.getHeight() / 3f, 50);
    assertTrue(Launch.runUntil(() -> wheel.getVisibility() == View.GONE, 1000));
    // performLongClick calls the long-click handling directly, with no timed hold.
    indicator.performLongClick();
    assertTrue(Launch.runUntil(() -> wheel.getVisibility() == View.VISIBLE, 1000));
  }

  static void tap(View view, float x, float y, long holdMs) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // Holds over 100 ms run the looper for holdMs between down and up, so callbacks posted by the
    // down, such as the framework's long-press check, can fire. Shorter holds send both events
    // back to back.
    if (holdMs > 100) {
      Launch.runLooper(holdMs);
    }
    // The up's event time is the down plus holdMs, matching the hold length in either case.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + holdMs, MotionEvent.ACTION_UP, x, y, 0));
  }

  /** Whether some request the camera was sent since the given one matches. */
  static boolean sent(int since, java.util.function.Predicate<CaptureRequest> match) {
    List<CaptureRequest> requests = ((CaptureSessionStandIn) Shadow.extract(
        ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession)).requests();
    // Math.min clamps since, so an index past the end checks an empty list. For example, since 5
    // with 8 requests checks requests 5 to 7.
    return requests.subList(Math.min(since, requests.size()), requests.size()).stream().anyMatch(match);
  }

  @Test
  public void aTapOnThePreviewFocusesAndMetersThereAndAHoldLocks() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    View window = activity.getWindow().getDecorView();
    View preview = activity.findViewById(R.id.gesture_detector_layout);
    // Sound store state, holding the SoundPool the app plays through.
    SoundPlayerState sound = CameraPreviewTest.state(SoundPlayerStore.class);
    // Marks the focus sound as loaded in the SoundPool shadow, so a later play of it is recorded.
    shadowOf(sound.soundPool).notifyResourceLoaded(R.raw.focus_complete, true);
    Launch.runLooper(600);
    // A point a third of the way across and down the preview.
    float x = preview.getWidth() / 3f;
    float y = preview.getHeight() / 3f;

    tap(window, x, y, 50);
    // The back camera's sensor lies a quarter turn from the screen: the region is centred where
    // the finger was, in sensor coordinates, and AF is triggered there.
    android.graphics.Rect container = ((ThreeAState) CameraPreviewTest.state(ThreeAStore.class)).previewContainerRect;
    // The preview sits below the top bar: the touch is measured from its top.
    float sensorX = (y - activity.findViewById(R.id.preview_container).getY()) / container.height() * 4000;
    // The quarter turn maps screen y to sensor x, and reversed screen x to sensor y, on a 4000 by
    // 3000 grid. When the container matches the preview, y at a third gives sensorX 1333 and x at
    // a third gives sensorY 2000.
    float sensorY = (1 - x / container.width()) * 3000;
    // Any request since the first one must have both AF centres within 2 px, AE regions set, and
    // an AF trigger of START.
    assertTrue(Launch.runUntil(() -> sent(0, r -> r.get(CaptureRequest.CONTROL_AF_REGIONS) != null
        && Math.abs(r.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect().exactCenterX() - sensorX) < 2
        && Math.abs(r.get(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect().exactCenterY() - sensorY) < 2
        && r.get(CaptureRequest.CONTROL_AE_REGIONS) != null
        && r.get(CaptureRequest.CONTROL_AF_TRIGGER) == CaptureRequest.CONTROL_AF_TRIGGER_START), 3000));
    assertTrue(Launch.runUntil(() -> shadowOf(sound.soundPool).wasResourcePlayed(R.raw.focus_complete), 2000));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.focus_view).getVisibility());

    // A finger held on the focus ring locks AF and AE.
    int before = lastRequests();
    // The same point held 800 ms; only requests sent after before count for the lock.
    tap(window, x, y, 800);
    // Boolean.TRUE.equals treats a request without the key as not locked.
    assertTrue(Launch.runUntil(() -> sent(before, r -> Boolean.TRUE.equals(r.get(CaptureRequest.CONTROL_AE_LOCK))), 2000));
    // The hold must also leave AF reported as LOCKED in the 3A state.
    assertEquals(AfStatus.LOCKED, ((ThreeAState) CameraPreviewTest.state(ThreeAStore.class)).afState.status);

    // A drag up the preview moves the exposure-compensation bar.
    long now = SystemClock.uptimeMillis();
    float dx = preview.getWidth() / 2f;
    float dy = preview.getHeight() * 2 / 3f;
    // The drag starts at the middle, two thirds down, and rises 150 px in ten 15 px steps, 30 ms
    // apart.
    preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, dx, dy, 0));
    for (int step = 1; step <= 10; step++) {
      preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 30 * step, MotionEvent.ACTION_MOVE, dx, dy - 15 * step, 0));
    }
    preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 330, MotionEvent.ACTION_UP, dx, dy - 150, 0));
    // Read right after the drag, without polling; the upward movement must give a positive
    // compensation.
    int ev = settings().getValueOf(CaptureSettings.ExposureCompensationInAutoMode.class);
    assertTrue(ev > 0);
    // Integer.valueOf(ev).equals keeps a request lacking the key from unboxing null.
    assertTrue(Launch.runUntil(() -> sent(before, r -> Integer.valueOf(ev).equals(r.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION))), 2000));
  }

  static int lastRequests() {
    // Returns a count, used as the since index of sent.
    return ((CaptureSessionStandIn) Shadow.extract(
        ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession)).requests().size();
  }

  @Test
  public void facesTheCameraReportsAreDrawnAndMarkedDetected() throws Exception {
    // A face in the middle of the sensor, a quarter of its width.
    CaptureSessionStandIn.faces = java.util.Collections.singletonList(new android.graphics.Rect(1500, 1000, 2500, 2000));
    try {
      Activity activity = CameraPreviewTest.launch().get();
      View faceView = activity.findViewById(R.id.face_view);
      // Needs both the view shown and the FaceIsDetected setting true within 3000 ms;
      // Boolean.TRUE.equals treats an unset value as false.
      assertTrue(Launch.runUntil(() -> faceView.getVisibility() == View.VISIBLE
          && Boolean.TRUE.equals(settings().getValueOf(CaptureSettings.FaceIsDetected.class)), 3000));
      // The drawn faces are read from the view's private faces field.
      List<FaceDetected> drawn = ReflectionHelpers.getField(faceView, "faces");
      // Exactly one face, matching the single rect set above.
      assertEquals(1, drawn.size());
      // Drawn in the middle of the preview.
      android.graphics.Rect container = ((ThreeAState) CameraPreviewTest.state(ThreeAStore.class)).previewContainerRect;
      // The rect's centre, (2000, 1500), is the sensor's middle, so the drawing must centre on the
      // container within 2 px.
      assertEquals(container.exactCenterX(), drawn.get(0).getBounds().centerX(), 2);
      assertEquals(container.exactCenterY(), drawn.get(0).getBounds().centerY(), 2);

      // The face leaves the scene.
      CaptureSessionStandIn.faces = java.util.Collections.emptyList();
      // With an empty list the view hides and FaceIsDetected turns false.
      assertTrue(Launch.runUntil(() -> faceView.getVisibility() == View.GONE
          && Boolean.FALSE.equals(settings().getValueOf(CaptureSettings.FaceIsDetected.class)), 3000));
    } finally {
      CaptureSessionStandIn.faces = java.util.Collections.emptyList();
    }
  }

  @Test
  public void aFaceOnTheBeautyTabIsDrawn() throws Exception {
    // The controller is kept so finally can tear the activity down.
    org.robolectric.android.controller.ActivityController<Activity> controller = CameraPreviewTest.launch();
    try {
      Activity activity = controller.get();
      assertTrue(chooseMode(activity, PreviewMode.PHOTO_BEAUTY));
      // Faces are set only once the beauty session is ready.
      CaptureSessionStandIn.faces = java.util.Collections.singletonList(new android.graphics.Rect(1500, 1000, 2500, 2000));
      View faceView = activity.findViewById(R.id.face_view);
      assertTrue(Launch.runUntil(() -> faceView.getVisibility() == View.VISIBLE
          && ((List<?>) ReflectionHelpers.getField(faceView, "faces")).size() == 1, 3000));
    } finally {
      CaptureSessionStandIn.faces = java.util.Collections.emptyList();
      // Leaving the app ends the beauty frame loop, which would spin on through the later tests.
      controller.pause().stop().destroy();
    }
  }

  /** A click on the control's button opens the wheel, and a finger turns it. */
  static void turnWheel(View button, View wheel) throws InterruptedException {
    // The click opens the wheel. The drag waits until the wheel is shown and enabled, then moves
    // 100 px left in ten steps, 30 ms apart.
    button.performClick();
    assertTrue(Launch.runUntil(() -> wheel.isShown() && wheel.isEnabled(), 2000));
    long now = SystemClock.uptimeMillis();
    float x = wheel.getWidth() / 2f;
    // The drag starts at mid-width, 10 px from the wheel's top.
    wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    for (int step = 1; step <= 10; step++) {
      wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 30 * step, MotionEvent.ACTION_MOVE, x - 10 * step, 10, 0));
    }
    wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 330, MotionEvent.ACTION_UP, x - 100, 10, 0));
  }

  @Test
  public void manualControlsSetTheRequestAndThePhoto() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    assertTrue(chooseMode(activity, PreviewMode.PHOTO_MANUAL));
    android.view.ViewGroup buttons = activity.findViewById(R.id.manual_controls_container);
    // The Manual tab must show five control buttons.
    assertTrue(Launch.runUntil(() -> buttons.getChildCount() == 5 && buttons.getVisibility() == View.VISIBLE, 3000));
    // Buttons are found by tag, which is the CaptureRequest key's toString.
    View iso = buttons.findViewWithTag(CaptureRequest.SENSOR_SENSITIVITY.toString());
    View wheel = activity.findViewById(R.id.manual_controls_wheel);
    // One EXIF comment per photo; three distinct ones show that no turn repeated an earlier turn's
    // combination of values.
    java.util.Set<String> comments = new java.util.HashSet<>();
    // Each turn of the ISO, exposure-time and focus wheels moves each to a value of its own.
    for (int turn = 0; turn < 3; turn++) {
      // The ISO button opens the wheel, with the camera's ISO range; turning it sets the ISO.
      int lastIso = settings().getValueOf(CaptureSettings.Iso.class);
      turnWheel(iso, wheel);
      // The wheel's private values array must list these six ISO steps.
      assertEquals("[100, 200, 400, 800, 1600, 3200]", java.util.Arrays.toString((Object[]) ReflectionHelpers.getField(wheel, "values")));
      // Casting to int unboxes the generic setting value for the != comparison.
      assertTrue(Launch.runUntil(() -> (int) settings().getValueOf(CaptureSettings.Iso.class) != lastIso, 3000));
      // Saved for the label, request and EXIF checks later in the turn.
      int value = settings().getValueOf(CaptureSettings.Iso.class);
      // The ISO button's label shows the chosen value.
      assertEquals(String.valueOf(value), ((TextView) iso).getText().toString());
      assertTrue(Launch.runUntil(() -> Integer.valueOf(value).equals(lastRequest().get(CaptureRequest.SENSOR_SENSITIVITY)), 3000));
      // A manual exposure time turns AE off.
      long lastTime = settings().getValueOf(CaptureSettings.ExposureTime.class);
      turnWheel(buttons.findViewWithTag(CaptureRequest.SENSOR_EXPOSURE_TIME.toString()), wheel);
      // Three conditions at once: a new exposure time, the same value in the last request, and AE
      // off in that request.
      assertTrue(Launch.runUntil(() -> (long) settings().getValueOf(CaptureSettings.ExposureTime.class) != lastTime
          && settings().getValueOf(CaptureSettings.ExposureTime.class).equals(lastRequest().get(CaptureRequest.SENSOR_EXPOSURE_TIME))
          && lastRequest().get(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_OFF, 3000));
      long time = settings().getValueOf(CaptureSettings.ExposureTime.class);
      // The focus wheel steps through the camera's focus range, in diopters (0.5 to 10).
      float lastFocus = settings().getValueOf(CaptureSettings.ManualFocus.class);
      turnWheel(buttons.findViewWithTag(CaptureRequest.LENS_FOCUS_DISTANCE.toString()), wheel);
      // The focus value must change and match LENS_FOCUS_DISTANCE in the last request.
      assertTrue(Launch.runUntil(() -> (float) settings().getValueOf(CaptureSettings.ManualFocus.class) != lastFocus
          && settings().getValueOf(CaptureSettings.ManualFocus.class).equals(lastRequest().get(CaptureRequest.LENS_FOCUS_DISTANCE)), 3000));
      float focus = settings().getValueOf(CaptureSettings.ManualFocus.class);
      // The assert message is the focus value, so a failure shows it.
      assertTrue(String.valueOf(focus), focus >= 0.5f && focus <= 10f);

      // A photo taken now carries the manual values in its EXIF comment.
      assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 3000));
      // takePhoto returns the saved file, which is read back for its EXIF.
      java.io.File photo = PhotoCaptureTest.takePhoto(activity);
      String comment = new android.media.ExifInterface(photo.getPath()).getAttribute(android.media.ExifInterface.TAG_USER_COMMENT);
      // For example, ISO 400, time 10000000 and focus 2.5 must appear as ISO-400 ET-10000000
      // MF-2.5, using Java's default number text.
      assertTrue(comment, comment.contains("ISO-" + value + " ET-" + time + " MF-" + focus));
      comments.add(comment);
    }
    assertEquals(3, comments.size());

    // AUTO on the open ISO control gives the exposure back to the camera.
    iso.performClick();
    // The ISO control must be selected and the wheel enabled before AUTO is pressed.
    assertTrue(Launch.runUntil(() -> iso.isSelected() && wheel.isEnabled(), 2000));
    activity.findViewById(R.id.manual_control_auto_button).performClick();
    // AUTO must set ISO to 0, leave SENSOR_SENSITIVITY out of the request so get returns null, and
    // turn AE back on.
    assertTrue(Launch.runUntil(() -> (int) settings().getValueOf(CaptureSettings.Iso.class) == 0
        && lastRequest().get(CaptureRequest.SENSOR_SENSITIVITY) == null
        && lastRequest().get(CaptureRequest.CONTROL_AE_MODE) != CaptureRequest.CONTROL_AE_MODE_OFF, 3000));
  }

  /**
   * Clicks the photo/video button and lets the device's clock keep pace with the host's while the
   * mode changes; true once the mode's session runs and its shutter and camera switch are enabled.
   */
  static boolean switchInputType(Activity activity, int button, CameraMode mode) throws InterruptedException {
    View switchButton = activity.findViewById(button);
    // Waits up to 3000 ms, through SpeedVideoTest.waitFor, for the button to be shown and enabled.
    assertTrue(SpeedVideoTest.waitFor(() -> switchButton.isShown() && switchButton.isEnabled(), 3000));
    switchButton.performClick();
    VideoRecordingTest.record(1500);
    // Returns the poll's result rather than asserting, so the caller decides.
    return SpeedVideoTest.waitFor(() -> settings().getValueOf(Settings.CameraMode.class) == mode && ready("0")
        && activity.findViewById(R.id.shutter_button).isEnabled()
        && activity.findViewById(R.id.switch_camera_button).isEnabled(), 3000);
  }

  @Test
  public void thePhotoVideoButtonFromManualAndTimeLapseReachesAWorkingMode() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    View shutter = activity.findViewById(R.id.shutter_button);
    assertTrue(chooseMode(activity, PreviewMode.PHOTO_MANUAL));
    // From the Manual tab to video: the shutter records.
    assertTrue(switchInputType(activity, R.id.switch_input_type_video_button, CameraMode.VIDEO));
    // Media store item count before recording; a new item later shows the video was saved.
    int before = ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size();
    shutter.performClick();
    // The first click must start recording within 3000 ms.
    assertTrue(Launch.runUntil(() -> ((VideoState) CameraPreviewTest.state(VideoStore.class)).videoStatus == VideoState.VideoStatus.RECORDING, 3000));
    VideoRecordingTest.record(1500);
    shutter.performClick();
    // After the second click, a new media store item must appear within 10000 ms.
    assertTrue(Launch.runUntil(() -> ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size() > before, 10000));

    // From the Time lapse tab back to the Manual tab: the shutter takes a photo.
    SlidingTabLayout tabs = activity.findViewById(R.id.tab_layout);
    // chooseMode takes a PreviewMode, so the time lapse tab is tapped here, using the tab position
    // of the preview package's CameraMode. It taps only until the setting is TIMELAPSE and camera
    // 0 is ready.
    assertTrue(Launch.runUntil(() -> {
      if (settings().getValueOf(Settings.CameraMode.class) != CameraMode.TIMELAPSE) {
        tapTab(tabs, com.bq.camera3.camera.preview.CameraMode.TIMELAPSE.getTabPosition());
      }
      return settings().getValueOf(Settings.CameraMode.class) == CameraMode.TIMELAPSE && ready("0");
    }, 8000));
    // The photo button from time lapse must land on PHOTO_MANUAL with a working session before the
    // photo is taken.
    assertTrue(switchInputType(activity, R.id.switch_input_type_photo_button, CameraMode.PHOTO_MANUAL));
    PhotoCaptureTest.takePhoto(activity);
  }
}
