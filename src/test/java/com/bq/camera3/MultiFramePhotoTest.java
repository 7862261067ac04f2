/*
 * Drives burst, JPEG plus DNG, and HDR captures through the real shutter view under Robolectric,
 * then checks the files, EXIF labels and MediaStore rows that result. Each test calls start()
 * first. It records the names already in the camera folder in the static set before, so files()
 * counts only what the current test adds. That set is static and only grows while the process
 * lives. Tests press and release the shutter with synthetic touch events and poll app state with
 * Launch.runUntil rather than waiting fixed times. leave() runs after every test and gives the
 * device's space back. It also clears DeviceUtils' cached profile, so the next start resolves its
 * device again.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.hardware.camera2.CaptureRequest;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.capture.CaptureSettingsValues;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.sound.SoundPlayerState;
import com.bq.camera3.camera.sound.SoundPlayerStore;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.photos.ProcessingMediaRegistry;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Photos made of several frames or outputs, from the shutter.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MultiFramePhotoTest {

  /** What earlier tests in this process left in the camera folder. */
  private static final Set<String> before = new HashSet<>();

  /** The files of this test, as stored so far. */
  private static File[] files(String suffix) {
    // listFiles gives null when the folder is missing or unreadable. The filter drops every name
    // recorded in before.
    File[] files = StorageStore.INTERNAL_CAMERA_FOLDER.listFiles(
        (dir, name) -> name.endsWith(suffix) && !before.contains(name));
    // A null listing becomes an empty array, so callers can read length and index without a null
    // check.
    return files != null ? files : new File[0];
  }

  /** The photos' MediaStore rows (the gallery list can miss one that concurrent saves added at once). */
  private static int rows(Activity activity) {
    // Counts every image row, including those of earlier tests. Callers therefore compare against
    // a count taken before the capture. try-with-resources closes the cursor.
    try (Cursor cursor = activity.getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
      return cursor.getCount();
    }
  }

  private static Activity start() throws Exception {
    // The folder may not exist yet, and then list() returns null and nothing counts as earlier.
    // The snapshot must be taken before launch, or the app's own photos would be excluded.
    String[] earlier = StorageStore.INTERNAL_CAMERA_FOLDER.list();
    before.addAll(Arrays.asList(earlier != null ? earlier : new String[0]));
    Activity activity = CameraPreviewTest.launch().get();
    // Presses are only sent after the shutter is enabled, which is waited for up to 3000 ms.
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 3000));
    return activity;
  }

  /** A photo's EXIF label, once it is written. */
  private static String label(File photo) {
    try {
      // Returns null while the file cannot yet be parsed, and also when the tag is absent. Polling
      // callers treat null as not yet labelled.
      return new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT);
    } catch (IOException notYet) {
      return null;
    }
  }

  private static void touch(View view, int action) {
    long now = SystemClock.uptimeMillis();
    // Down time and event time are both now, at point (1,1) in the view. How long a press lasts is
    // therefore the time the test lets pass between its ACTION_DOWN and ACTION_UP calls.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
  }

  /** The next start picks its device profile afresh, with the device's space given back. */
  @After
  public void leave() {
    StorageManagerStandIn.reset();
    // Resetting this private static field by reflection forces the profile lookup again. Without
    // it, a device set by one test would carry over into the next.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }

  @Test
  public void aLongPressOnTheShutterStoresABurstUntilReleased() throws Exception {
    Activity activity = start();
    // The device's audio service has loaded the shutter sample, which the burst beeps with.
    SoundPlayerState sound = CameraPreviewTest.state(SoundPlayerStore.class);
    // Marks the sample loaded in the shadow SoundPool, so its playbacks are recorded for the check
    // further down.
    shadowOf(sound.soundPool).notifyResourceLoaded(R.raw.shutter_photo_v3, true);
    // The baseline is taken before the press, so the check after release compares only the rows
    // this burst adds.
    int rows = rows(activity);
    View shutter = activity.findViewById(R.id.shutter_button);
    touch(shutter, MotionEvent.ACTION_DOWN);
    // Only ACTION_DOWN is sent, so the finger stays down while up to 10 s pass and at least three
    // new JPEGs appear.
    assertTrue(Launch.runUntil(() -> files(".jpg").length >= 3, 10000));
    // The profile has the burst sound: a beep for the photos taken.
    assertTrue(shadowOf(sound.soundPool).getResourcePlaybacks(R.raw.shutter_photo_v3).size() >= 2);
    // The tooltip counts the photos, and the phone vibrated once as the burst began.
    TextView tooltip = activity.findViewById(R.id.burst_tooltip);
    assertTrue(Integer.parseInt(tooltip.getText().toString()) >= 1);
    // The shadow Vibrator reports the duration of its last vibration, which must be exactly 100
    // ms.
    assertEquals(100L, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
        .getMilliseconds());
    touch(shutter, MotionEvent.ACTION_UP);
    // ACTION_UP must clear the bursting flag within 3 s.
    assertTrue(Launch.runUntil(() -> !((PhotoState) CameraPreviewTest.state(PhotoStore.class)).bursting, 3000));
    // The photos on their way are stored, each with its MediaStore row.
    Launch.runLooper(1000);
    // Frames still in flight are saved after bursting clears. The wait ends when new rows equal
    // new files, for example 5 and 5.
    assertTrue(Launch.runUntil(() -> rows(activity) - rows == files(".jpg").length, 5000));

    // One series: IMG<date>_<index>_BURST<date>, the first one the cover, all JPEGs of the frame.
    File[] burst = files(".jpg");
    // Indexes are zero-padded to five digits, so name order is index order and burst[0] is index
    // 00000.
    Arrays.sort(burst);
    // \1 makes the digits after BURST repeat those after IMG, so IMG123_00000_BURST123_COVER.jpg
    // matches. group(1) is reused below for every file.
    Matcher cover = Pattern.compile("IMG(\\d+)_00000_BURST\\1_COVER\\.jpg").matcher(burst[0].getName());
    assertTrue(burst[0].getName(), cover.matches());
    for (File photo : burst) {
      assertTrue(photo.getName(), photo.getName().matches("IMG" + cover.group(1) + "_\\d{5}_BURST" + cover.group(1) + "(_COVER)?\\.jpg"));
      assertEquals(3000, ImageIO.read(photo).getWidth());
    }
  }

  @Test
  public void aBurstStopsWhenTheSystemCancelsTheTouch() throws Exception {
    Activity activity = start();
    View shutter = activity.findViewById(R.id.shutter_button);
    touch(shutter, MotionEvent.ACTION_DOWN);
    assertTrue(Launch.runUntil(() -> ((PhotoState) CameraPreviewTest.state(PhotoStore.class)).bursting, 10000));
    touch(shutter, MotionEvent.ACTION_CANCEL);
    // It stops at once, long before the burst's cap of photos would end it.
    assertFalse(((PhotoState) CameraPreviewTest.state(PhotoStore.class)).bursting);
  }

  @Test
  public void noBurstForALongManualExposureAndABurstStopsWhenTheDeviceIsFull() throws Exception {
    Activity activity = start();
    View shutter = activity.findViewById(R.id.shutter_button);
    // In manual mode with a 200 ms exposure, a long press makes no burst.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        Settings.CameraMode.class, CameraMode.PHOTO_MANUAL));
    // The value is in nanoseconds: 200,000,000 ns is the 200 ms exposure.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        CaptureSettings.ExposureTime.class, 200_000_000L));
    // The press waits until the shutter is enabled again after the setting changes.
    assertTrue(Launch.runUntil(shutter::isEnabled, 5000));
    touch(shutter, MotionEvent.ACTION_DOWN);
    // Holding for 2 s would be long enough to start a burst under automatic exposure.
    Launch.runLooper(2000);
    assertFalse(((PhotoState) CameraPreviewTest.state(PhotoStore.class)).bursting);
    touch(shutter, MotionEvent.ACTION_UP);
    // Every burst's first file is its cover, so no cover file means no burst was stored.
    assertEquals(0, files("_COVER.jpg").length);

    // With automatic exposure it bursts, until the device is full, with the finger still down.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        CaptureSettings.ExposureTime.class, CaptureSettings.ExposureTime.AUTO));
    assertTrue(Launch.runUntil(shutter::isEnabled, 5000));
    touch(shutter, MotionEvent.ACTION_DOWN);
    // A single cover file shows that this burst has started storing.
    assertTrue(Launch.runUntil(() -> files("_COVER.jpg").length == 1, 10000));
    // Allocatable space drops to 1 MiB while the finger is still down.
    StorageManagerStandIn.setAllocatableBytes(1024 * 1024);
    assertTrue(Launch.runUntil(() -> !((PhotoState) CameraPreviewTest.state(PhotoStore.class)).bursting, 5000));
    Launch.runLooper(1000);
    // Two counts taken 1 s apart must match. This shows that storing really stopped, not just the
    // flag.
    int burst = files(".jpg").length;
    Launch.runLooper(1000);
    assertEquals(burst, files(".jpg").length);
    // Releases the finger so that no press is left open.
    touch(shutter, MotionEvent.ACTION_UP);
  }

  @Test
  public void jpegAndDngStoresADngBesideTheJpeg() throws Exception {
    Activity activity = start();
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        Settings.JpegFormat.class, PhotoSettingsValues.JpegFormatValues.JPEG_AND_DNG));
    // The RAW reader joins the session, which restarts.
    assertTrue(Launch.runUntil(() -> {
      PhotoState photo = CameraPreviewTest.state(PhotoStore.class);
      SessionState session = CameraPreviewTest.state(SessionStore.class);
      // The raw reader must exist and the session must be READY. Its outputs must also include the
      // raw surface, so the press goes to the restarted session.
      return photo.rawImageReader != null && session.status == SessionState.SessionStatus.READY
          && ((CaptureSessionStandIn) Shadow.extract(session.captureSession)).outputs()
              .contains(photo.rawImageReader.getSurface())
          && activity.findViewById(R.id.shutter_button).isEnabled();
    }, 5000));
    View shutter = activity.findViewById(R.id.shutter_button);
    int rows = rows(activity);
    touch(shutter, MotionEvent.ACTION_DOWN);
    touch(shutter, MotionEvent.ACTION_UP);
    // One capture must add two rows, one for the JPEG and one for the DNG.
    assertTrue(Launch.runUntil(() -> rows(activity) >= rows + 2, 10000));

    File jpeg = files(".jpg")[0];
    File dng = files(".dng")[0];
    // Both files share a base name and differ only in extension.
    assertEquals(jpeg.getName().replace(".jpg", ""), dng.getName().replace(".dng", ""));
    // The DNG holds the sensor's 16-bit RAW frame at its full size.
    ExifInterface exif = new ExifInterface(dng.getPath());
    assertEquals(4000, exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0));
    assertEquals(3000, exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0));
    // 4000 × 3000 × 2 is 24,000,000 bytes, two bytes per pixel, so the file must be larger than
    // that.
    assertTrue(dng.length() > 4000 * 3000 * 2);
    // The JPEG is 3000 wide because it is turned upright.
    assertEquals(3000, ImageIO.read(jpeg).getWidth());
  }

  @Test
  public void anHdrPhotoMergesTheBracketedFramesAndCarriesTheHdrLabel() throws Exception {
    try {
      hdrPhotoOf(quadrants());
    } finally {
      // finally clears the injected scene even when an assertion fails, so later tests get the
      // default frames.
      ExternalIntentsTest.cameraSees(null);
    }
  }

  /** The camera sees red, green / blue, yellow quadrants with a white square in the middle. */
  static BufferedImage quadrants() throws IOException {
    BufferedImage scene = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
    Graphics2D graphics = scene.createGraphics();
    int[] colours = {0xdc1e20, 0x1eb33b, 0x293bdb, 0xf0db28};
    for (int q = 0; q < 4; q++) {
      graphics.setColor(new Color(colours[q]));
      // Quadrant q sits at x = (q % 2) × 200 and y = (q / 2) × 150. So q = 0 is top-left, 1
      // top-right, 2 bottom-left and 3 bottom-right, each 200 × 150.
      graphics.fillRect(q % 2 * 200, q / 2 * 150, 200, 150);
    }
    graphics.setColor(Color.WHITE);
    // The square spans (150,100) to (250,200), centred on the 400 × 300 scene.
    graphics.fillRect(150, 100, 100, 100);
    File file = File.createTempFile("scene", ".png");
    file.deleteOnExit();
    ImageIO.write(scene, "png", file);
    // The temporary PNG becomes the camera's input. The in-memory image is returned for the pixel
    // comparison.
    ExternalIntentsTest.cameraSees(file);
    return scene;
  }

  private void hdrPhotoOf(BufferedImage scene) throws Exception {
    Activity activity = start();
    // HDR on from the quick settings.
    QuickSettingsTest.item(activity, "HdrQuickSetting").performClick();
    Launch.runLooper(500);
    ((ViewGroup) activity.findViewById(R.id.quick_settings_sub_options_bar)).getChildAt(2).performClick();
    Launch.runLooper(500);
    assertEquals(CaptureSettingsValues.HdrValues.MANUAL_DEFAULT, SettingsScreenTest.settings().getValueOf(CaptureSettings.Hdr.class));
    View shutter = activity.findViewById(R.id.shutter_button);
    touch(shutter, MotionEvent.ACTION_DOWN);
    touch(shutter, MotionEvent.ACTION_UP);
    // While the frames merge, a placeholder row stands in the MediaStore with the preview's thumbnail.
    assertTrue(Launch.runUntilSeen(() -> !ProcessingMediaRegistry.getInstance().getItems().isEmpty(), 5000));
    // The placeholder's MediaStore id is read while it is registered, since the registry empties
    // once the merge is stored.
    long pending = ProcessingMediaRegistry.getInstance().getFirstMediaStoreId();
    assertTrue(Launch.runUntil(() -> files(".jpg").length == 1
        && ProcessingMediaRegistry.getInstance().getItems().isEmpty(), 10000));

    // The bracketed requests, at -6, 0 and +6 compensation steps.
    CaptureSessionStandIn session = Shadow.extract(((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession);
    Set<Integer> compensations = new HashSet<>();
    for (CaptureRequest request : session.requests()) {
      // Only requests with AE lock on are counted as bracketed frames. Their compensation values
      // are collected as a set.
      if (Boolean.TRUE.equals(request.get(CaptureRequest.CONTROL_AE_LOCK))) {
        compensations.add(request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
      }
    }
    assertTrue(compensations.toString(), compensations.containsAll(Arrays.asList(-6, 0, 6)));
    // The merged photo, named as an HDR one, labelled HDR, fills the placeholder's row.
    File hdr = files(".jpg")[0];
    // Matches names like IMG_ followed by 8, 6 and 3 digits, then _0.jpg.
    assertTrue(hdr.getName(), hdr.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}_0\\.jpg"));
    assertTrue(new ExifInterface(hdr.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT).contains(" HDR_"));
    // The stored item's URI is built from the pending id, so the merged photo reuses the
    // placeholder's row.
    assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pending),
        ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.get(0).mediaStoreUri);
    // It shows the scene upright, as the camera's JPEGs do (turned a quarter clockwise): the same
    // colours at the same places.
    BufferedImage photo = ImageIO.read(hdr);
    assertEquals(3000, photo.getWidth());
    assertEquals(4000, photo.getHeight());
    for (int i = 1; i < 12; i += 2) {
      for (int j = 1; j < 16; j += 2) {
        // Odd i and j sample the centres of a 12 × 16 grid. Scene points fall on odd multiples of
        // 25, so they miss every edge at 100, 150, 200 and 250. For i = 1, j = 1, photo point
        // (250,250) is compared with scene point (25,275), the bottom-left quadrant. That is where
        // a clockwise quarter turn puts the scene's bottom-left corner.
        assertColour(i + "," + j, scene.getRGB(j * 400 / 16, (12 - i) * 300 / 12), photo.getRGB(i * 3000 / 12, j * 4000 / 16));
      }
    }
  }

  static void assertColour(String where, int expected, int actual) {
    for (int shift = 0; shift < 24; shift += 8) {
      // Shifts 0, 8 and 16 compare blue, green and red, each within 40. The alpha byte is ignored.
      assertEquals(where, expected >> shift & 0xff, actual >> shift & 0xff, 40);
    }
  }

  @Test
  public void withTheFrontFlagTheSecondHdrProcessorMergesFillsThePlaceholderAndKeepsTheNormalFrame() throws Exception {
    // On zangya, as on bardock, HdrRequestBuilder sends the bracketed frames to the YUV reader.
    ShadowBuild.setDevice("zangya_sprout");
    Activity activity = start();
    // Keeping the HDR capture asks for the normal frame to be stored beside the merged one.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        Settings.KeepHdrCapture.class, true));
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(
        CaptureSettings.Hdr.class, CaptureSettingsValues.HdrValues.MANUAL_DEFAULT));
    Launch.runLooper(100);
    View shutter = activity.findViewById(R.id.shutter_button);
    touch(shutter, MotionEvent.ACTION_DOWN);
    touch(shutter, MotionEvent.ACTION_UP);
    assertTrue(Launch.runUntilSeen(() -> !ProcessingMediaRegistry.getInstance().getItems().isEmpty(), 5000));
    long pending = ProcessingMediaRegistry.getInstance().getFirstMediaStoreId();
    assertTrue(Launch.runUntil(() -> {
      File[] jpegs = files(".jpg");  // one listing for the count and the names
      // Both files must have readable labels, which means their EXIF is written, before they are
      // inspected.
      return jpegs.length == 2 && label(jpegs[0]) != null && label(jpegs[1]) != null
          && ProcessingMediaRegistry.getInstance().getItems().isEmpty();
    }, 15000));

    // The merged photo, labelled HDR, and beside it the normal frame, labelled as the original.
    File[] photos = files(".jpg");
    Arrays.sort(photos);
    // The base name sorts first because '.' comes before '_'. For example, IMG_x.jpg pairs with
    // IMG_x_0.jpg.
    assertEquals(photos[0].getName().replace(".jpg", "_0.jpg"), photos[1].getName());
    assertTrue(label(photos[0]).contains(" HDRO_"));
    assertTrue(label(photos[1]).contains(" HDR_"));
    // The product is compared, 12,000,000 pixels, so either orientation passes.
    assertEquals(3000 * 4000, ImageIO.read(photos[1]).getWidth() * ImageIO.read(photos[1]).getHeight());
    // The HDR photo fills the placeholder's row (the normal frame may be saved before or after it).
    try (Cursor cursor = activity.getContentResolver().query(ContentUris.withAppendedId(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pending), new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      // The placeholder row's DATA path must be the merged file, photos[1].
      assertEquals(photos[1].getPath(), cursor.getString(0));
    }
  }
}
