/*
 * Exercises the panorama flow. openPanorama taps the Panorama tab at its computed position and
 * waits for the engine to be ready. sweep clicks the shutter to start a sweep, then clicks again
 * to stop it. It finds the stored file and checks its MediaStore row. The stored image is checked
 * as back-camera frames laid side by side, and a second, cancelled sweep must leave both the row
 * count and the file count unchanged.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaState;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.preview.PreviewMode;
import com.bq.camera3.camera.sound.SoundPlayerState;
import com.bq.camera3.camera.sound.SoundPlayerStore;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.views.SlidingTabLayout;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * On the Panorama tab the shutter starts a sweep over the camera's frames and stop stores it
 * as one JPEG, with the back camera's panorama engine; cancel stores nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PanoramaTest {

  private static PanoramaState panorama() {
    return CameraPreviewTest.state(PanoramaStore.class);
  }

  private static int stored() {
    // The size of the storage state's item list, used as a before-and-after count.
    return ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size();
  }

  /** From the start, a tap on the Panorama tab. */
  private static Activity openPanorama() throws Exception {
    Activity activity = PhotoCaptureTest.start();
    SlidingTabLayout tabs = activity.findViewById(R.id.tab_layout);
    // getTabCenterX is private, so it is called by reflection. Its result is measured from the
    // middle of the tab strip.
    int center = ReflectionHelpers.callInstanceMethod(tabs, "getTabCenterX",
        ReflectionHelpers.ClassParameter.from(int.class, PreviewMode.PANORAMA.getTabIndex()));
    // For example, width 1000, center 200 and scroll 0 give x = 700.
    float x = tabs.getWidth() / 2f + center - tabs.getScrollX();
    long now = SystemClock.uptimeMillis();
    tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, tabs.getHeight() / 2f, 0));
    // ACTION_UP carries an event time 50 ms after ACTION_DOWN, at the strip's vertical middle.
    tabs.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, tabs.getHeight() / 2f, 0));
    assertTrue(Launch.runUntil(() -> panorama().engineStatus == PanoramaState.EngineStatus.READY
        && activity.findViewById(R.id.shutter_button).isEnabled(), 5000));
    return activity;
  }

  /** The shutter starts the sweep; once the frames have moved it on, the shutter stops it. */
  private static File sweep(Activity activity) throws Exception {
    View shutter = activity.findViewById(R.id.shutter_button);
    int before = stored();
    long start = System.currentTimeMillis();
    shutter.performClick();
    // Progress above zero shows that frames have started moving the sweep.
    assertTrue(Launch.runUntil(() -> panorama().progress > 0, 10000));
    // The user keeps turning for a while (the store takes no stop in the first half second).
    Thread.sleep(Math.max(0, 600 - (System.currentTimeMillis() - start)));
    shutter.performClick();
    assertTrue(Launch.runUntil(() -> stored() > before, 30000));
    File newest = null;
    for (File photo : PhotoCaptureTest.photos()) {
      // photos() lists every JPEG, including earlier ones, so the most recent file wins. On equal
      // times, the later one listed wins.
      newest = newest == null || photo.lastModified() >= newest.lastModified() ? photo : newest;
    }
    // MediaStore has its row.
    Uri row = ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.get(0).mediaStoreUri;
    try (Cursor cursor = activity.getContentResolver().query(row,
        new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals(newest.getPath(), cursor.getString(0));
      assertEquals("image/jpeg", cursor.getString(1));
    }
    return newest;
  }

  /**
   * Upright frames of the 1920x1080 reader (the sensor's quarter turn makes each 1080 wide) side
   * by side: the camera's colour bars, which run down each upright frame, repeat every 1080 pixels.
   */
  private static void assertFramesSideBySide(BufferedImage image) {
    assertEquals(1920, image.getHeight());
    // The width must exceed 1920 and be a multiple of 1080, so at least two frames are present
    // (2160 wide).
    assertTrue(image.getWidth() > 1920 && image.getWidth() % 1080 == 0);
    for (int x = 540; x + 1080 < image.getWidth(); x += 1080) {
      for (int y = 100; y < 1920; y += 600) {
        // Starting at x = 540, each column is compared with the one 1080 to its right, at y = 100,
        // 700, 1300 and 1900. The blue channels must agree within 12.
        assertEquals(image.getRGB(x, y) & 0xff, image.getRGB(x + 1080, y) & 0xff, 12);
      }
    }
    // Top and bottom of the first frame must differ by more than 150 in blue. This shows the
    // repeat holds for varying content, not a flat image.
    assertTrue(Math.abs((image.getRGB(540, 20) & 0xff) - (image.getRGB(540, 1900) & 0xff)) > 150);
  }

  @Test
  public void aBackCameraPanoramaIsStoredWiderThanAFrameAndCancelStoresNothing() throws Exception {
    Activity activity = openPanorama();
    SoundPlayerState sound = CameraPreviewTest.state(SoundPlayerStore.class);
    // Marks the panorama sound loaded, so the shadow SoundPool records its playback.
    shadowOf(sound.soundPool).notifyResourceLoaded(R.raw.pano_record, true);

    assertFramesSideBySide(ImageIO.read(sweep(activity)));
    assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.pano_record));

    // The next sweep, cancelled, stores nothing.
    assertTrue(Launch.runUntil(() -> panorama().engineStatus == PanoramaState.EngineStatus.READY
        && activity.findViewById(R.id.shutter_button).isEnabled(), 5000));
    int before = stored();
    // The file count is a second baseline, beside the row count.
    int files = PhotoCaptureTest.photos().length;
    activity.findViewById(R.id.shutter_button).performClick();
    assertTrue(Launch.runUntil(() -> panorama().progress > 0, 10000));
    activity.findViewById(R.id.cancel_button).performClick();
    // The cancel must bring the status back to IDLE before the counts are compared.
    assertTrue(Launch.runUntil(() -> panorama().status == PanoramaState.PanoramaStatus.IDLE, 5000));
    assertEquals(before, stored());
    assertEquals(files, PhotoCaptureTest.photos().length);
  }
}
