/*
 * Checks window and system UI flags on a device whose profile keeps its navigation bar, before and
 * after the 18:9 format is chosen. The device is set through ShadowBuild before launch. The format
 * setting is dispatched while the settings fragment is open, and closing it with back applies the
 * new layout. newProcess runs both before and after the test. At @Before the controller field is
 * still null, because JUnit creates a new instance for each test.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.settings.CameraSettingsFragment;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a device that keeps its navigation bar, the app hides only the status bar; in 4:3 the
 * fake navigation bar is gone, and once the user picks 18:9 in the settings screen the window is
 * laid out full screen over the black fake bar.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NavigationBarTest {

  private static boolean fullScreen(Activity activity) {
    // The test's measure of full screen is FLAG_LAYOUT_NO_LIMITS on the window attributes.
    return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0;
  }

  private ActivityController<Activity> controller;

  /**
   * As in a new process, the app picks its device profile afresh, before this test and after it;
   * the app is closed at the end, so its device's work stops with it.
   */
  @Before
  @After
  public void newProcess() {
    Launch.endProcess(controller);
  }

  @Test
  public void theNavigationBarStaysAndEighteenNineGoesFullScreenOverTheFakeBar() throws Exception {
    ShadowBuild.setDevice("bardock");
    controller = CameraPreviewTest.launch();
    Activity activity = controller.get();
    int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
    // Exact equality also proves that no navigation-hiding flag is set.
    assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, ui);
    View fakeNavBar = activity.findViewById(R.id.fake_nav_bar);
    assertFalse(fullScreen(activity));
    assertEquals(View.GONE, fakeNavBar.getVisibility());
    // The fake bar's height is the platform's navigation_bar_height dimension, looked up by name
    // in the android package.
    assertEquals(activity.getResources().getDimensionPixelSize(activity.getResources()
        .getIdentifier("navigation_bar_height", "dimen", "android")), fakeNavBar.getLayoutParams().height);

    // The settings screen, where the user picks the 18:9 format, and back.
    QuickSettingsTest.item(activity, "SettingsButtonQuickSetting").performClick();
    Launch.runLooper(1000);
    assertTrue(CameraSettingsFragment.isSettingsFragmentOpened(activity));
    // The format is set by dispatching the setting while the screen is open, not by tapping a row.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        Settings.CameraFormatRear.class, PhotoSettingsValues.CameraFormatValues.EIGHTEEN_NINE));
    activity.onBackPressed();
    // The looper runs for 1 s after back so that the fragment closes and the layout updates.
    Launch.runLooper(1000);

    assertFalse(CameraSettingsFragment.isSettingsFragmentOpened(activity));
    assertTrue(fullScreen(activity));
    assertEquals(View.VISIBLE, fakeNavBar.getVisibility());
  }
}
