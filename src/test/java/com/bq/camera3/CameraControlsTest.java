package com.bq.camera3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewMode;
import com.bq.camera3.camera.views.SlidingTabLayout;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.infinix.bqcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * J24-J28, J17: the controls on the main screen, each used from the start with the user's gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

  static boolean ready(String cameraId) {
    CameraState camera = CameraPreviewTest.state(CameraStore.class);
    SessionState session = CameraPreviewTest.state(SessionStore.class);
    return camera.status == CameraState.CameraStatus.OPENED && camera.cameraDevice.getId().equals(cameraId)
        && session.status == SessionState.SessionStatus.READY;
  }

  static SettingsStore settings() {
    return (SettingsStore) com.bq.camera3.camera.app.App.getInstance().getAppComponent().getStores()
        .get(SettingsStore.class);
  }

  @Test
  public void switchCameraButtonOpensTheFrontCameraAndBack() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    View button = activity.findViewById(R.id.switch_camera_button);
    assertTrue(Launch.runUntil(button::isEnabled, 3000));
    Object firstSession = ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession;

    button.performClick();
    assertTrue(Launch.runUntil(() -> ready("1"), 5000));
    assertEquals("1", settings().getValueOf(Settings.CameraId.class));
    assertNotSame(firstSession, ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession);

    assertTrue(Launch.runUntil(button::isEnabled, 3000));
    button.performClick();
    assertTrue(Launch.runUntil(() -> ready("0"), 5000));
    assertEquals("0", settings().getValueOf(Settings.CameraId.class));
  }

  /** A finger taps the tab strip where the tab is drawn. */
  static void tapTab(SlidingTabLayout tabs, int index) {
    int center = ReflectionHelpers.callInstanceMethod(tabs, "getTabCenterX",
        ReflectionHelpers.ClassParameter.from(int.class, index));
    float x = tabs.getWidth() / 2f + center - tabs.getScrollX();
    long now = android.os.SystemClock.uptimeMillis();
    tabs.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, tabs.getHeight() / 2f, 0));
    tabs.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, tabs.getHeight() / 2f, 0));
  }

  @Test
  public void aTapOnTheModeTabsRestartsTheSessionInThatMode() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    Object firstSession = ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession;
    SlidingTabLayout tabs = activity.findViewById(R.id.tab_layout);
    // The strip shows the profile's photo modes (no portrait on the default profile).
    assertArrayEquals(new String[] {"Manual", "Auto", "Beauty", "Panorama"}, ReflectionHelpers.getField(tabs, "titles"));

    tapTab(tabs, PreviewMode.PANORAMA.getTabIndex());
    assertTrue(Launch.runUntil(() -> settings().getValueOf(Settings.CameraMode.class) == CameraMode.PANORAMA
        && ready("0") && ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession != firstSession, 5000));
    assertEquals(CameraMode.PANORAMA, settings().getValueOf(Settings.PhotoMode.class));
    assertNull(((PhotoState) CameraPreviewTest.state(PhotoStore.class)).jpegImageReader);
    // The camera cannot be switched in panorama.
    assertFalse(activity.findViewById(R.id.switch_camera_button).isEnabled());
  }
}
