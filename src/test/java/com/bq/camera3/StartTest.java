/*
 * Boots the whole app under Robolectric from a launcher intent and checks that the application,
 * the main activity, the stores and the dispatcher are joined up, then that a device name set
 * before the start picks the matching device profile and its camera list. Both tests start through
 * Launch.start and let queued work run through Launch.runLooper or Launch.runUntil before
 * asserting. The second test fills a static cache in DeviceUtils and clears it at its end, so the
 * chosen profile does not carry over into later tests.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.app.LifeCycleAction;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.common.MainActivity;
import com.bq.camera3.config.DeviceConfig;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app the way the README's start command does and checks that the program joined up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {

  @Test
  public void launcherIntentStartsTheAppAndItsMainScreen() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    ActivityController<Activity> controller = Launch.start(intent, true);
    // Lets the start-up work queued on the main looper run, so the layout, plugins and stores
    // exist before the checks below.
    Launch.runLooper(1000);

    Activity activity = controller.get();
    assertTrue(activity.getApplication() instanceof App);
    assertTrue(activity instanceof MainActivity);
    assertFalse(activity.isFinishing());
    // The root view plugin inflated the main layout, and the preview plugin bound its view.
    assertNotNull(activity.findViewById(R.id.preview_texture));
    // A non-empty store map shows the app component was built and registered its stores during the
    // start.
    assertFalse(App.getInstance().getAppComponent().getStores().isEmpty());

    List<LifeCycleAction.Event> events = new ArrayList<>();
    // The subscription is made after the start, so the list only receives events dispatched from
    // here on.
    App.getInstance().getAppComponent().getDispatcher()
        .subscribe(LifeCycleAction.class, action -> events.add(action.event));
    // Pause then stop, in that order; the asserts at index 0 and 1 rely on that order and on no
    // other lifecycle event being dispatched in between.
    controller.pause().stop();
    Launch.runLooper(100);
    assertEquals(LifeCycleAction.Event.ON_PAUSE, events.get(0));
    assertEquals(LifeCycleAction.Event.ON_STOP, events.get(1));
  }

  @Test
  public void deviceNameSetBeforeTheStartPicksTheProfileAndItsCameras() throws Exception {
    // Set before Launch.start because the profile is picked during the start and then kept in
    // DeviceUtils' cache.
    ShadowBuild.setDevice("zangya_sprout");
    ActivityController<Activity> controller = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
    SessionStore sessions = (SessionStore) App.getInstance().getAppComponent().getStores().get(SessionStore.class);
    // Waits up to 5000 ms for the session to reach READY, so the camera store has its cameras
    // before they are counted.
    assertTrue(Launch.runUntil(() -> sessions.state().status == SessionState.SessionStatus.READY, 5000));

    assertEquals(DeviceConfig.zangya, DeviceUtils.getDeviceProfile());
    // Its calibration's aux camera "2" is there, so the count it expects matches.
    CameraStore cameras = (CameraStore) App.getInstance().getAppComponent().getStores().get(CameraStore.class);
    assertEquals(3, cameras.state().availableCameras.size());
    assertTrue(cameras.state().availableCameras.containsKey("2"));
    // The activity is destroyed before the cache is cleared, so nothing still running reads the
    // profile afterwards.
    controller.pause().stop().destroy();
    // The next test is a new process that has not picked a device profile yet.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }
}
