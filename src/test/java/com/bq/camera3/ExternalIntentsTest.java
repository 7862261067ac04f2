package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.app.App;
import com.infinix.bqcamera.R;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J36, J40, J39, J37, J3: the app started by the intent another app, the launcher or the lock
 * screen sends reaches the caller's result.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalIntentsTest {

  private ActivityController<Activity> controller;

  /** Starts the app with the intent and waits until the shutter is ready. */
  private Activity start(Intent intent) throws Exception {
    controller = Launch.start(intent, true);
    Activity activity = controller.get();
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 5000));
    return activity;
  }

  /** Waits until the activity finishes, as it does once it has set its result, and ends it. */
  private void finished(Activity activity) throws Exception {
    assertTrue(Launch.runUntil(activity::isFinishing, 10000));
    controller.pause().stop().destroy();
  }

  @Test
  public void imageCaptureCopiesThePhotoToTheCallersOutput() throws Exception {
    File output = new File(App.getInstance().getCacheDir(), "caller.jpg");
    Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
    SettingsStore settings = (SettingsStore) App.getInstance().getAppComponent().getStores().get(SettingsStore.class);
    assertEquals(CameraMode.PHOTO_AUTO, settings.getValueOf(Settings.CameraMode.class));
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.thumbnail_button_container).getVisibility());

    PhotoCaptureTest.pressShutter(activity);
    finished(activity);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(3840, ImageIO.read(output).getWidth());
  }

  @Test
  public void imageCaptureWithoutOutputReturnsASmallBitmap() throws Exception {
    Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    PhotoCaptureTest.pressShutter(activity);
    finished(activity);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Bitmap bitmap = shadowOf(activity).getResultIntent().getParcelableExtra("data");
    assertTrue(bitmap.getWidth() * bitmap.getHeight() <= 50 * 1024);
  }
}
