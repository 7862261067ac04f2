/*
 * Replaces RxJava's computation scheduler with a TestScheduler, so the app's keep-screen-on timers
 * fire only when the test advances time. The test then checks the window's brightness and
 * FLAG_KEEP_SCREEN_ON through startup, a setting change and a photo capture. realTime restores the
 * real schedulers afterwards, so later tests are not left on the frozen clock.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.WindowManager;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ScreenBrightness setting sets the window's brightness; the window keeps the screen on
 * for two minutes after a settings change, and while a photo is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBrightnessTest {

  private static boolean keepsScreenOn(Activity activity) {
    // Reads the bit from the window's current layout attributes; a nonzero result means the screen
    // is kept on.
    return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
  }

  private static void afterTwoMinutes(TestScheduler minutes) {
    minutes.advanceTimeBy(2, TimeUnit.MINUTES);
    // Advancing the scheduler only runs the timer's work; running the looper then lets main-thread
    // updates to the window take effect.
    Launch.runLooper(100);
  }

  @After
  public void realTime() {
    RxJavaPlugins.reset();
  }

  @Test
  public void theBrightnessSettingIsAppliedAndTheScreenKeptOnAfterChangesAndWhileCapturing() throws Exception {
    // The app's timers run on a clock the test moves.
    TestScheduler minutes = new TestScheduler();
    // Installed before the activity starts, so timers created during launch already use the test
    // clock.
    RxJavaPlugins.setComputationSchedulerHandler(scheduler -> minutes);
    Activity activity = PhotoCaptureTest.start();
    // BRIGHTNESS_OVERRIDE_NONE leaves the window on the system brightness while the setting is
    // off.
    assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
        activity.getWindow().getAttributes().screenBrightness, 0);
    // The start's own settings changes keep it on for two minutes after the last of them.
    afterTwoMinutes(minutes);
    // A second advance lets a timer restarted by work that ran during the first advance expire as
    // well.
    afterTwoMinutes(minutes);
    assertFalse(keepsScreenOn(activity));

    App.getInstance().getAppComponent().getDispatcher()
        .dispatch(ChangeSettingAction.withValue(Settings.ScreenBrightness.class, true));
    Launch.runLooper(100);
    // With the setting on, the window is forced to 1f, full brightness.
    assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
    assertTrue(keepsScreenOn(activity));
    afterTwoMinutes(minutes);
    assertFalse(keepsScreenOn(activity));

    // On while the photo is taken, and for two minutes after.
    PhotoCaptureTest.pressShutter(activity);
    // Checked right after the press with no looper run: the status is already TAKING and the
    // screen is already kept on.
    assertEquals(PhotoState.PhotoStatus.TAKING, ((PhotoState) CameraPreviewTest.state(PhotoStore.class)).status);
    assertTrue(keepsScreenOn(activity));
    assertTrue(Launch.runUntil(() -> ((PhotoState) CameraPreviewTest.state(PhotoStore.class)).status != PhotoState.PhotoStatus.TAKING, 10000));
    Launch.runLooper(500);
    // Still on after the capture has finished; only the two further advances clear the flag.
    assertTrue(keepsScreenOn(activity));
    afterTwoMinutes(minutes);
    afterTwoMinutes(minutes);
    assertFalse(keepsScreenOn(activity));
  }
}
