/*
 * Drives the camera activity through the beauty and portrait modes and checks both the preview
 * frames and the saved photos: each photo's EXIF user-comment label, and blur measured as luma
 * steps across the colour bars the camera delivers. Portrait tests pretend to run on a named
 * device and force the portrait tab on. They steer the scene through static fields of
 * CaptureSessionStandIn: faces, focus distance, darkness and boost. The @After method tears the
 * activity down and puts those fields, the cached device profile and the portrait tab flag back to
 * their defaults, so each test starts from the same state. Helpers wait for a new labelled photo,
 * grab one preview frame's luma, and compare the sharpness of the centre with the edges.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraState;
import com.bq.camera3.camera.hardware.bokeh.BokehDualCameraStore;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraState;
import com.bq.camera3.camera.hardware.bokeh.BokehSingleCameraStore;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraState;
import com.bq.camera3.camera.hardware.dualcamera.DualCameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAState;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionState;
import com.bq.camera3.camera.hardware.focusandexposure.facedetection.FaceDetectionStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.preview.PreviewMode;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.quicksettings.QuickSettingImageView;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.SkinWhiteningValues;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Portrait (dual and single camera) and beauty, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PortraitAndBeautyTest {

  /**
   * Set by every start path, so leave() can walk the activity through pause, stop and destroy.
   */
  private ActivityController<Activity> controller;
  /**
   * The portrait tab's availability as it was before startOn forced it on. It stays null when a
   * test used start() directly, and then leave() leaves the flag alone.
   */
  private Boolean portraitTab;

  @After
  public void leave() {
    controller.pause().stop().destroy();
    CaptureSessionStandIn.focusDistance = 0;
    CaptureSessionStandIn.dark = false;
    // 100 is the boost these tests treat as normal; the low-light test raises it to 300.
    CaptureSessionStandIn.boost = 100;
    CaptureSessionStandIn.faces = java.util.Collections.emptyList();
    // Clearing the cache makes the device set by the next ShadowBuild.setDevice be read again
    // instead of the previous test's profile.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
    if (portraitTab != null) {
      ReflectionHelpers.setField(PreviewMode.PHOTO_PORTRAIT, "isTabAvailable", portraitTab);
    }
  }

  /**
   * Starts on a portrait device. PreviewMode fixes the portrait tab when it is loaded, once per
   * process; this test process may have loaded it on another device.
   */
  private Activity startOn(String device) throws Exception {
    return startOn(device, null);
  }

  /** Starts from the launcher, or from the intent given. */
  private Activity startOn(String device, Intent intent) throws Exception {
    ShadowBuild.setDevice(device);
    portraitTab = PreviewMode.PHOTO_PORTRAIT.isTabAvailable();
    // Forcing the private field to true makes the portrait tab present whatever device PreviewMode
    // was first loaded on.
    ReflectionHelpers.setField(PreviewMode.PHOTO_PORTRAIT, "isTabAvailable", true);
    if (intent != null) {
      controller = Launch.start(intent, true);
      return controller.get();
    }
    return start();
  }

  private Activity start() throws Exception {
    controller = CameraPreviewTest.launch();
    return controller.get();
  }

  private static String comment(File photo) throws Exception {
    // ExifInterface returns null when the user comment tag is absent. shoot() relies on that to
    // tell a photo that is not labelled yet.
    return new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT);
  }

  /** The darkest grey level on a coarse grid of the picture. */
  private static int darkest(BufferedImage image) {
    // Starts at the brightest grey, 255, so any sampled pixel can only lower it.
    int darkest = 255;
    // Samples about a 20-by-20 grid, starting 5 pixels in, with a step of a twentieth of each
    // side.
    for (int y = 5; y < image.getHeight(); y += image.getHeight() / 20) {
      for (int x = 5; x < image.getWidth(); x += image.getWidth() / 20) {
        int rgb = image.getRGB(x, y);
        // The grey level is the plain average of R, G and B. For example, 0x336699 gives (51 + 102
        // + 153) / 3 = 102.
        darkest = Math.min(darkest, (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3);
      }
    }
    return darkest;
  }

  @Test
  public void theBeautyTabTakesARetouchedPhotoWithItsLabel() throws Exception {
    Activity activity = start();
    assertTrue(CameraControlsTest.chooseMode(activity, PreviewMode.PHOTO_BEAUTY));
    // Skin whitening HIGH, picked in the quick settings.
    ViewGroup bar = activity.findViewById(R.id.quick_settings_bar);
    for (int i = 0; i < bar.getChildCount(); i++) {
      // Every bar item whose priority is 40 is clicked, not just the first one found.
      if (((QuickSettingImageView) bar.getChildAt(i)).getPriority() == 40) {
        bar.getChildAt(i).performClick();
      }
    }
    ViewGroup options = activity.findViewById(R.id.quick_settings_sub_options_bar);
    // The options are only clicked once the bar is enabled, holds five children, and its last
    // child accepts clicks. That child, index 4, is the one the next wait expects to set HIGH.
    assertTrue(Launch.runUntil(() -> options.isEnabled() && options.getChildCount() == 5
        && options.getChildAt(4).isClickable(), 2000));
    options.getChildAt(4).performClick();
    assertTrue(Launch.runUntil(() -> CameraControlsTest.settings().getValueOf(CaptureSettings.SkinWhitening.class)
        == SkinWhiteningValues.HIGH, 2000));

    File photo = PhotoCaptureTest.takePhoto(activity);
    // The comment is passed as the assertion message, so a failure prints the label that was
    // actually written.
    assertTrue(comment(photo), comment(photo).startsWith("B FD0 FBSS50 FBFS0 FBEE0 "));
    // Whitened: the black bar of the camera's colour bars comes out grey.
    assertTrue(darkest(ImageIO.read(photo)) > 50);
  }

  /** The largest step between neighbouring luma values of a row, from x0 to x1. */
  private static int largestStep(byte[] luma, int width, int y, int x0, int x1) {
    int step = 0;
    for (int x = x0; x < x1; x++) {
      // Bytes are masked with 0xff to read luma as 0 to 255 rather than as signed values. Each x
      // is compared with x + 1, so the last pixel read is x1. For y = 480 and width 1280, the row
      // starts at index 614400.
      step = Math.max(step, Math.abs((luma[y * width + x + 1] & 0xff) - (luma[y * width + x] & 0xff)));
    }
    return step;
  }

  /** The luma of the next frame the preview is given, at 1280x960. */
  private static byte[] nextPreviewFrame() throws Exception {
    // A one-element array lets the subscriber lambda hand its result back, since it can only
    // capture effectively final locals.
    byte[][] frame = new byte[1][];
    PreviewStore preview = (PreviewStore) App.getInstance().getAppComponent().getStores().get(PreviewStore.class);
    preview.getPreviewYuvProcessor().subscribe(yuv -> {
      // Only the first frame delivered is kept; later frames are ignored.
      if (frame[0] == null) {
        byte[] luma = new byte[yuv.size.getWidth() * yuv.size.getHeight()];
        // duplicate() gives an independent position, so copying the first width × height bytes,
        // the luma plane, does not move the shared buffer's position.
        yuv.buffer.duplicate().get(luma);
        frame[0] = luma;
      }
    });
    assertTrue(Launch.runUntil(() -> frame[0] != null, 5000));
    // 1280 × 960 = 1228800 bytes, which confirms the frame size the row and column indexes
    // elsewhere assume.
    assertEquals(1280 * 960, frame[0].length);
    return frame[0];
  }

  /**
   * Takes a photo once the portrait shutter, enabled when the preview shows, takes taps. A portrait
   * is indexed while it is processed, and written with its label when done.
   */
  private static File shoot(Activity activity) throws Exception {
    assertTrue(Launch.runUntil(activity.findViewById(R.id.shutter_button)::isEnabled, 5000));
    // A snapshot of the existing files, so that only a photo created by this press counts.
    List<File> before = Arrays.asList(PhotoCaptureTest.photos());
    PhotoCaptureTest.pressShutter(activity);
    File[] photo = new File[1];
    assertTrue(Launch.runUntil(() -> {
      for (File file : PhotoCaptureTest.photos()) {
        try {
          // A file counts only if it is new and already has a label. If more than one qualifies,
          // the last one in listing order wins.
          photo[0] = !before.contains(file) && comment(file) != null ? file : photo[0];
        } catch (Exception partlyWritten) {
          // Not labelled yet.
        }
      }
      return photo[0] != null;
    }, 10000));
    return photo[0];
  }

  @Test
  public void thePortraitTabOfASingleCameraBlursThePreviewAndANearSubjectsPhotoByTheWheel() throws Exception {
    Activity activity = startOn("bardock");
    assertTrue(CameraControlsTest.chooseMode(activity, PreviewMode.PHOTO_PORTRAIT));
    assertEquals(BokehSingleCameraState.PreviewStatus.READY,
        ((BokehSingleCameraState) CameraPreviewTest.state(BokehSingleCameraStore.class)).status);
    // The colour bars stay sharp around the centre and are blurred at the top.
    byte[] luma = nextPreviewFrame();
    // Row 480 is the middle of the 960-row frame, and columns 560 to 720 straddle its centre
    // column, 640. Row 5 near the top is compared over the same columns.
    int sharp = largestStep(luma, 1280, 480, 560, 720);
    int blurred = largestStep(luma, 1280, 5, 560, 720);
    // The centre must show more than three times the top row's largest step; the message prints
    // both values.
    assertTrue(sharp + " " + blurred, sharp > 3 * blurred);

    // No face and the focus far away: the photo is not blurred; with the focus near it is, away
    // from the centre.
    File photo = shoot(activity);
    assertTrue(comment(photo), comment(photo).startsWith("P SBOK_63 "));
    assertFalse(blurredAtTheEdges(ImageIO.read(photo)));
    CaptureSessionStandIn.focusDistance = 0.5f;
    // Waiting until the 3A state reports 0.5 makes sure the new focus distance reached the app
    // before the next shot.
    assertTrue(Launch.runUntil(() -> ((ThreeAState) CameraPreviewTest.state(ThreeAStore.class)).afState.lensFocusDistance == 0.5f, 2000));
    photo = shoot(activity);
    assertTrue(comment(photo), comment(photo).startsWith("P SBOK_63 "));
    assertTrue(blurredAtTheEdges(ImageIO.read(photo)));

    // A finger turns the bokeh wheel from its indicator down to 0: the engine blurs the preview
    // no more, and the photo is not blurred.
    View indicator = activity.findViewById(R.id.bokeh_dotted_wheel_value_indicator);
    // The drag starts at the indicator's horizontal centre, 10 pixels down.
    float x = indicator.getWidth() / 2f;
    long now = SystemClock.uptimeMillis();
    indicator.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
    // Ten moves, each 10 pixels further right and 30 ms later, then a release at +100 pixels at
    // 330 ms. That is enough for the blur setting to reach 0.
    for (int step = 1; step <= 10; step++) {
      indicator.dispatchTouchEvent(MotionEvent.obtain(now, now + 30 * step, MotionEvent.ACTION_MOVE, x + 10 * step, 10, 0));
    }
    indicator.dispatchTouchEvent(MotionEvent.obtain(now, now + 330, MotionEvent.ACTION_UP, x + 100, 10, 0));
    assertTrue(Launch.runUntil(() -> CameraControlsTest.settings().getValueOf(Settings.BokehBlur.class) == 0, 2000));
    assertTrue(Launch.runUntil(() -> {
      try {
        // Each round takes a fresh frame. It passes once the top row's largest step equals the
        // centre's earlier step, meaning the top is no longer blurred.
        return largestStep(nextPreviewFrame(), 1280, 5, 560, 720) == sharp;
      } catch (Exception e) {
        // nextPreviewFrame throws checked exceptions, which the condition lambda cannot, so they
        // are rethrown as an AssertionError.
        throw new AssertionError(e);
      }
    }, 3000));
    photo = shoot(activity);
    assertTrue(comment(photo), comment(photo).startsWith("P SBOK_0 "));
    assertFalse(blurredAtTheEdges(ImageIO.read(photo)));
  }

  /** The luma, which the engine blurs (it keeps the colours). */
  private static int luma(int rgb) {
    // Integer weights of 299, 587 and 114 per thousand for R, G and B. For example, pure red
    // 0xFF0000 gives 299 × 255 / 1000 = 76.
    return (299 * ((rgb >> 16) & 0xff) + 587 * ((rgb >> 8) & 0xff) + 114 * (rgb & 0xff)) / 1000;
  }

  /** The largest luma step over 16 pixels from (x0, y0) along a row or a column to (x1, y1). */
  private static int largestStep(BufferedImage image, int x0, int y0, int x1, int y1) {
    // dx is 1 when walking a row and 0 when walking a column, so only one coordinate advances.
    // Each pixel is compared with the one 16 steps further on.
    int dx = x1 > x0 ? 1 : 0;
    int step = 0;
    // The walk stops before the compared pixel would reach (x1, y1). For a row from 0 to width −
    // 1, it compares x with x + 16 while x + 16 < width − 1.
    for (int x = x0, y = y0; x + 16 * dx < x1 || y + 16 * (1 - dx) < y1; x += dx, y += 1 - dx) {
      step = Math.max(step, Math.abs(luma(image.getRGB(x, y)) - luma(image.getRGB(x + 16 * dx, y + 16 * (1 - dx)))));
    }
    return step;
  }

  /**
   * Whether the colour bars are blurred along the top row and the left column (across them
   * however the photo is turned) and sharp through the centre.
   */
  private static boolean blurredAtTheEdges(BufferedImage image) {
    // The centre strips run 500 pixels each way, so the image must be at least 1000 pixels on each
    // side.
    int x = image.getWidth() / 2;
    int y = image.getHeight() / 2;
    // Taking the larger of the row and column steps, both at the centre and at the edges, works
    // whichever way the bars run after the photo is turned. The centre must exceed three times the
    // edges.
    return Math.max(largestStep(image, x - 500, y, x + 500, y), largestStep(image, x, y - 500, x, y + 500))
        > 3 * Math.max(largestStep(image, 0, 5, image.getWidth() - 1, 5), largestStep(image, 5, 0, 5, image.getHeight() - 1));
  }

  @Test
  public void thePortraitTabOfADualCameraLinksTheAuxCameraBlursThePreviewAndSeesTheFace() throws Exception {
    Activity activity = startOn("zangya_sprout");
    assertTrue(CameraControlsTest.chooseMode(activity, PreviewMode.PHOTO_PORTRAIT));
    // The aux camera links once the master session is ready.
    assertTrue(Launch.runUntil(() -> DualCameraState.DualStatus.CAMERAS_LINKED
        == ((DualCameraState) CameraPreviewTest.state(DualCameraStore.class)).dualStatus, 5000));
    assertEquals(BokehDualCameraState.Status.READY,
        ((BokehDualCameraState) CameraPreviewTest.state(BokehDualCameraStore.class)).status);
    // The engine's frame is the master's colour bars (white at the left, black at the right),
    // blurred at the top.
    byte[] luma = nextPreviewFrame();
    // At row 5, the pixel at x = 20 must be more than 100 luma levels brighter than the one at x =
    // 1260, left against right.
    assertTrue((luma[1280 * 5 + 20] & 0xff) - (luma[1280 * 5 + 1260] & 0xff) > 100);
    // No step larger than 2 along the whole top row means the row is blurred.
    assertTrue(largestStep(luma, 1280, 5, 0, 1279) <= 2);

    // A face in the scene reaches the engine's faces.
    Rect face = new Rect(1400, 900, 2600, 2100);
    CaptureSessionStandIn.faces = Arrays.asList(face);
    // The list is compared by equality, so the engine must receive exactly this one rectangle.
    assertTrue(Launch.runUntil(() -> Arrays.asList(face).equals(((FaceDetectionState)
        CameraPreviewTest.state(FaceDetectionStore.class)).bokehFaces), 3000));
    File photo = shoot(activity);
    assertTrue(comment(photo), comment(photo).startsWith("P DBOK_63 FD1 "));
  }

  /** The one portrait tooltip that shows. */
  private static int portraitTooltip(Activity activity) {
    // Returns 0 when no tooltip shows, the id when exactly one shows, and −1 when two or more
    // show. With two visible, the first sets its id and the second turns the result into −1.
    int shown = 0;
    for (int id : new int[] {R.id.bokeh_no_scene_detected_tooltip, R.id.bokeh_move_closer_tooltip,
        R.id.bokeh_distance_tooltip, R.id.bokeh_low_light_tooltip}) {
      if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
        shown = shown == 0 ? id : -1;
      }
    }
    return shown;
  }

  @Test
  public void thePortraitTooltipsFollowTheFacesTheFocusDistanceAndTheLight() throws Exception {
    Activity activity = startOn("bardock");
    assertTrue(CameraControlsTest.chooseMode(activity, PreviewMode.PHOTO_PORTRAIT));
    // Once the mode's name has gone: no face and the focus far away.
    assertTrue(Launch.runUntil(() -> portraitTooltip(activity) == R.id.bokeh_no_scene_detected_tooltip, 60000));
    // A small face, then a large one (sensor coordinates, 4000x3000).
    CaptureSessionStandIn.faces = Arrays.asList(new Rect(1800, 1300, 2200, 1700));
    assertTrue(Launch.runUntil(() -> portraitTooltip(activity) == R.id.bokeh_move_closer_tooltip, 3000));
    CaptureSessionStandIn.faces = Arrays.asList(new Rect(1400, 900, 2600, 2100));
    assertTrue(Launch.runUntil(() -> portraitTooltip(activity) == 0, 3000));
    // No face, the focus near, then nearer.
    CaptureSessionStandIn.faces = java.util.Collections.emptyList();
    CaptureSessionStandIn.focusDistance = 0.5f;
    assertTrue(Launch.runUntil(() -> portraitTooltip(activity) == R.id.bokeh_move_closer_tooltip, 3000));
    // Camera2 focus distance is in diopters, so 0.5 is 2 m away and 2 is 0.5 m away: nearer.
    CaptureSessionStandIn.focusDistance = 2;
    assertTrue(Launch.runUntil(() -> portraitTooltip(activity) == R.id.bokeh_distance_tooltip, 3000));
    // A very dark scene goes first.
    CaptureSessionStandIn.dark = true;
    CaptureSessionStandIn.boost = 300;
    // Darkness and a boost of 300 together must bring up the low-light tooltip, even though the
    // focus is still near.
    assertTrue(Launch.runUntil(() -> portraitTooltip(activity) == R.id.bokeh_low_light_tooltip, 3000));
  }

  @Test
  public void thePortraitShortcutOpensThePortraitTab() throws Exception {
    Activity activity = startOn("bardock", new Intent("android.intent.action.ACTION_SHORTCUT_PORTRAIT"));
    // One wait covers three things: the mode setting is PORTRAIT, camera "0" is ready, and the
    // single-camera bokeh preview is READY.
    assertTrue(Launch.runUntil(() -> CameraControlsTest.settings().getValueOf(Settings.CameraMode.class) == CameraMode.PORTRAIT
        && CameraControlsTest.ready("0") && BokehSingleCameraState.PreviewStatus.READY
        == ((BokehSingleCameraState) CameraPreviewTest.state(BokehSingleCameraStore.class)).status, 8000));
    // The tab layout's private viewPager holds the page actually shown, which is compared with the
    // portrait tab's index.
    ViewPager pages = ReflectionHelpers.getField(activity.findViewById(R.id.tab_layout), "viewPager");
    assertEquals(PreviewMode.PHOTO_PORTRAIT.getTabIndex(), pages.getCurrentItem());
    File photo = shoot(activity);
    assertTrue(comment(photo), comment(photo).startsWith("P SBOK_63 "));
  }

  @Test
  public void leavingTheRearSingleCameraPortraitForAutoRestartsTheSession() throws Exception {
    Activity activity = startOn("bardock");
    assertTrue(CameraControlsTest.chooseMode(activity, PreviewMode.PHOTO_PORTRAIT));
    // Back on Auto the session is ready again and the shutter stores a photo.
    assertTrue(CameraControlsTest.chooseMode(activity, PreviewMode.PHOTO_AUTO));
    assertTrue(Launch.runUntil(activity.findViewById(R.id.shutter_button)::isEnabled, 3000));
    // A non-empty file shows that capture works again after leaving portrait mode.
    assertTrue(PhotoCaptureTest.takePhoto(activity).length() > 0);
  }
}
