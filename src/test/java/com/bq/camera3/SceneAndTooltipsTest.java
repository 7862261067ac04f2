/*
 * Drives the launched camera activity under Robolectric to check three on-screen behaviours. The
 * scene hint follows the colour of the image the camera is fed. The Lens button appears only when
 * a Lens launcher activity resolves, and it explains itself once. The mode indicator and the flash
 * tooltip show at the right moments. Each test launches through start, which keeps the controller
 * so that leave can tear the activity down and clear DeviceUtils's cached device profile before
 * the next test. cameraSees hands the image over only through the launch.image system property,
 * and it works both before start and while the activity runs.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bq.camera3.camera.quicksettings.QuickSettingImageView;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scene hints, Google Lens, tooltips, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SceneAndTooltipsTest {

  /**
   * Held from start to leave so the same activity can be paused, stopped and destroyed after each
   * test.
   */
  private ActivityController<Activity> controller;

  private Activity start() throws Exception {
    controller = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
    return controller.get();
  }

  /**
   * The user leaves the app, which stops its classifier and timers; the next test is a new process
   * that has not picked a device profile yet.
   */
  @After
  public void leave() {
    controller.pause().stop().destroy();
    // Clearing the static cache by reflection makes the next test pick its device profile again,
    // so a device set with ShadowBuild.setDevice here does not carry over.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }

  /** The camera sees a picture of one colour. */
  private static void cameraSees(int rgb) throws Exception {
    // The whole frame gets one RGB value, so the scene result can depend only on that colour.
    BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 48; y++) {
      for (int x = 0; x < 64; x++) {
        image.setRGB(x, y, rgb);
      }
    }
    // The name carries the colour in hex: 0x32a028 gives target/scene-32a028.png, so the two
    // colours of one test go to different files instead of overwriting one.
    File file = new File("target", "scene-" + Integer.toHexString(rgb) + ".png");
    ImageIO.write(image, "png", file);
    // The absolute path makes the property work whatever the reader's working directory is. The
    // property stays set until it is cleared, which the scene test does in its finally block.
    System.setProperty("launch.image", file.getAbsolutePath());
  }

  private static boolean hintShows(TextView hint, String text) throws InterruptedException {
    // Polls for up to 60 seconds until the hint is visible and shows exactly the expected text.
    // contentEquals lets the String match whatever CharSequence the TextView returns.
    return Launch.runUntil(() -> hint.getVisibility() == View.VISIBLE
        && text.contentEquals(hint.getText()), 60000);
  }

  @Test
  public void aDarkPictureGivesTheNightHintAndAGreenOneTheOutdoorHint() throws Exception {
    // The device profile is chosen before the activity starts; leave clears the cached profile
    // afterwards.
    ShadowBuild.setDevice("zangya_sprout");
    try {
      cameraSees(0x0c0c10);
      Activity activity = start();
      TextView hint = activity.findViewById(R.id.scene_tooltip);
      assertTrue(hintShows(hint, activity.getString(R.string.tool_tip_asd_night)));

      // The property changes while the activity runs, so the test expects the image to be read
      // again during the run, not only at start.
      cameraSees(0x32a028);
      assertTrue(hintShows(hint, activity.getString(R.string.tool_tip_asd_outdoor)));
    } finally {
      // Cleared even when an assertion fails, so later tests don't see this image.
      System.clearProperty("launch.image");
    }
  }

  @Test
  public void withLensInstalledTheLensButtonShowsItsTooltipOnceAndStartsLens() throws Exception {
    // An installed Lens app: its launcher activity resolves on the device.
    ComponentName lens = new ComponentName("com.google.ar.lens", "com.google.ar.lens.MainActivity");
    // By default the package manager knows no Lens app. Adding the activity together with a
    // MAIN/LAUNCHER filter makes a launcher query for it resolve.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(lens);
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(lens, launcher);
    Activity activity = start();
    View button = activity.findViewById(R.id.google_lens_button);
    assertTrue(Launch.runUntil(() -> button.getVisibility() == View.VISIBLE && button.isEnabled(), 10000));

    // The first press explains Lens; its button starts Lens and stores that the tooltip was shown.
    button.performClick();
    View toolTip = activity.findViewById(R.id.full_screen_tool_tip_group);
    assertTrue(Launch.runUntil(() -> toolTip.getVisibility() == View.VISIBLE, 1000));
    activity.findViewById(R.id.full_screen_tool_tip_button).performClick();
    Launch.runLooper(500);
    // getNextStartedActivity consumes the recorded intent, so the later check sees only the intent
    // from the second press.
    assertEquals(lens, shadowOf(activity).getNextStartedActivity().getComponent());
    assertEquals(View.GONE, toolTip.getVisibility());
    // This stored flag is what lets later presses skip the tooltip.
    assertTrue(((SettingsState) CameraPreviewTest.state(SettingsStore.class))
        .getValueOf(Settings.GoogleLensToolTipShown.class));

    // Later presses start Lens at once.
    button.performClick();
    // No looper run comes between this click and the check, so Lens is expected to start at once.
    assertEquals(lens, shadowOf(activity).getNextStartedActivity().getComponent());
    assertFalse(toolTip.getVisibility() == View.VISIBLE);
  }

  @Test
  public void tooltipsShowTheModeThenWhatTheStoresSay() throws Exception {
    Activity activity = start();
    // The photo/video indicator shows the mode at the start, then gives way.
    TextView mode = activity.findViewById(R.id.camera_mode_tooltip);
    // Checked right after start with no wait: the indicator is already visible when launch
    // returns.
    assertEquals(View.VISIBLE, mode.getVisibility());
    // startsWith rather than equals, because more text may follow the indicator string.
    assertTrue(mode.getText().toString().startsWith(activity.getString(R.string.tool_tip_photo_indicator)));
    assertTrue(Launch.runUntil(() -> mode.getVisibility() == View.GONE, 60000));
    // Without a Lens app the Lens button stays hidden.
    assertFalse(activity.findViewById(R.id.google_lens_button).getVisibility() == View.VISIBLE);

    // Flash always on, picked in the quick settings: the flash tooltip shows.
    View flashTooltip = activity.findViewById(R.id.flash_tooltip);
    assertFalse(flashTooltip.getVisibility() == View.VISIBLE);
    ViewGroup bar = activity.findViewById(R.id.quick_settings_bar);
    for (int i = 0; i < bar.getChildCount(); i++) {
      // Every child is cast to QuickSettingImageView, so the bar must hold only those. The test
      // treats the child with priority 1 as the flash setting.
      if (((QuickSettingImageView) bar.getChildAt(i)).getPriority() == 1) {
        bar.getChildAt(i).performClick();
      }
    }
    ViewGroup options = activity.findViewById(R.id.quick_settings_sub_options_bar);
    // The main option, then AUTO, ALWAYS_ON, OFF.
    assertTrue(Launch.runUntil(() -> options.isEnabled() && options.getChildCount() == 4
        && options.getChildAt(2).isClickable(), 2000));
    // In the order main option, AUTO, ALWAYS_ON, OFF, index 2 is ALWAYS_ON.
    options.getChildAt(2).performClick();
    assertTrue(Launch.runUntil(() -> flashTooltip.getVisibility() == View.VISIBLE, 5000));
  }
}
