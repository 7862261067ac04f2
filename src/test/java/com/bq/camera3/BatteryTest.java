/*
 * Robolectric test that launches the camera activity with a sticky battery broadcast already sent,
 * then sends battery-low and battery-okay broadcasts. It checks the battery store, the flash and
 * microvideo quick settings, their setting values and the toast after each. CameraPreviewTest,
 * QuickSettingsTest and Launch supply the launch, lookup and looper helpers.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.battery.BatteryState;
import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * The battery broadcasts reach the battery store; on a low battery the flash and microvideo
 * are turned off and greyed, a click tells why, and they come back when the battery is okay.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BatteryTest {

  private static BatteryState.Status battery() {
    // Reads the store's state through CameraPreviewTest.state and returns its status.
    return ((BatteryState) CameraPreviewTest.state(BatteryStore.class)).status;
  }

  private static SettingsState settings() {
    return CameraPreviewTest.state(SettingsStore.class);
  }

  /**
   * Kept in a field so newProcess can end the launched activity after the test.
   */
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
  public void lowBatteryDisablesTheFlashAndMicrovideoUntilTheBatteryIsOkay() throws Exception {
    // A device with microvideos, whose sticky battery broadcast says half charged, on battery.
    ShadowBuild.setDevice("zangya_sprout");
    // Sticky, so a receiver registered later during launch still receives it at once.
    RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
    // Launched only after the device and the sticky broadcast are set.
    controller = CameraPreviewTest.launch();
    Activity activity = controller.get();
    assertEquals(BatteryState.Status.OKAY, battery());
    View flash = QuickSettingsTest.item(activity, "FlashQuickSetting");
    View microvideo = QuickSettingsTest.item(activity, "MicrovideoQuickSetting");
    // Polls up to 2000 ms for the microvideo item, which need not be visible right after launch.
    assertTrue(Launch.runUntil(() -> microvideo.getVisibility() == View.VISIBLE, 2000));

    App.getInstance().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
    // Runs the looper before reading state, so the broadcast's handling can finish.
    Launch.runLooper(500);
    assertEquals(BatteryState.Status.LOW, battery());
    // Alpha 0.3 is the greyed look; the delta of 0.001 absorbs float rounding.
    assertEquals(0.3f, flash.getAlpha(), 1e-3);
    assertEquals(0.3f, microvideo.getAlpha(), 1e-3);
    assertEquals(PhotoSettingsValues.FlashValues.OFF, settings().getValueOf(Settings.Flash.class));
    assertEquals(PhotoSettingsValues.MicrovideoValues.OFF, settings().getValueOf(Settings.Microvideo.class));
    // The click on the greyed flash must raise a toast whose text view holds the low-battery
    // tooltip.
    flash.performClick();
    Launch.runLooper(100);
    assertEquals(activity.getString(R.string.low_battery_tooltip),
        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

    // ACTION_BATTERY_OKAY reverses it: status OKAY, full alpha, and both items enabled again.
    App.getInstance().sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
    Launch.runLooper(500);
    assertEquals(BatteryState.Status.OKAY, battery());
    assertEquals(1f, flash.getAlpha(), 1e-3);
    assertEquals(1f, microvideo.getAlpha(), 1e-3);
    assertTrue(flash.isEnabled() && microvideo.isEnabled());
  }
}
