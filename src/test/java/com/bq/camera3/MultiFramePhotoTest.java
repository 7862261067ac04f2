package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.infinix.bqcamera.R;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

/**
 * J6, J7, J10, J11: photos made of several frames or outputs, from the shutter.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MultiFramePhotoTest {

  private static File[] files(String suffix) {
    File[] files = StorageStore.INTERNAL_CAMERA_FOLDER.listFiles((dir, name) -> name.endsWith(suffix));
    return files != null ? files : new File[0];
  }

  private static Activity start() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 3000));
    return activity;
  }

  private static void touch(View view, int action) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
  }

  @Test
  public void aLongPressOnTheShutterStoresABurstUntilReleased() throws Exception {
    Activity activity = start();
    View shutter = activity.findViewById(R.id.shutter_button);
    touch(shutter, MotionEvent.ACTION_DOWN);
    assertTrue(Launch.runUntil(() -> files(".jpg").length >= 3, 10000));
    // The tooltip counts the photos, and the phone vibrated once as the burst began.
    TextView tooltip = activity.findViewById(R.id.burst_tooltip);
    assertTrue(Integer.parseInt(tooltip.getText().toString()) >= 1);
    assertEquals(100L, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))
        .getMilliseconds());
    touch(shutter, MotionEvent.ACTION_UP);
    assertTrue(Launch.runUntil(() -> !((PhotoState) CameraPreviewTest.state(PhotoStore.class)).bursting, 3000));
    Launch.runLooper(1000);
    int stored = files(".jpg").length;
    Launch.runLooper(1000);
    assertEquals(stored, files(".jpg").length);

    // One series: IMG<date>_<index>_BURST<date>, the first one the cover, all JPEGs of the frame.
    File[] burst = files(".jpg");
    Arrays.sort(burst);
    Matcher cover = Pattern.compile("IMG(\\d+)_00000_BURST\\1_COVER\\.jpg").matcher(burst[0].getName());
    assertTrue(burst[0].getName(), cover.matches());
    for (File photo : burst) {
      assertTrue(photo.getName(), photo.getName().matches("IMG" + cover.group(1) + "_\\d{5}_BURST" + cover.group(1) + "(_COVER)?\\.jpg"));
      assertEquals(3840, ImageIO.read(photo).getWidth());
    }
  }
}
