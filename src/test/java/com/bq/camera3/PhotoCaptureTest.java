/*
 * Covers a single-frame capture from end to end and the out-of-space path. start waits for the
 * shutter. pressShutter sends a short down-and-up touch. takePhoto presses and waits for a new
 * MediaStore item in the storage state. It then returns the most recently modified JPEG in the
 * camera folder. Tests call these helpers in that order, and PanoramaTest reuses start and photos.
 * After each test the device's allocatable space is reset, so a test that fills the device leaves
 * the next one unaffected.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Build;
import android.os.SystemClock;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.sound.SoundPlayerState;
import com.bq.camera3.camera.sound.SoundPlayerStore;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A click on the shutter takes a photo from the camera's frame, which is
 * stored in DCIM/Camera with its EXIF and a MediaStore row, heard and shown in the thumbnail; a
 * full device takes the error path.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoCaptureTest {

  static File[] photos() {
    File[] photos = StorageStore.INTERNAL_CAMERA_FOLDER.listFiles((dir, name) -> name.endsWith(".jpg"));
    // A missing or unreadable folder gives an empty array, not null.
    return photos != null ? photos : new File[0];
  }

  /** Starts the app with the preview running and the shutter ready. */
  static Activity start() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 3000));
    return activity;
  }

  /** A finger on the shutter button and off it, as the user takes a photo. */
  static void pressShutter(Activity activity) {
    View shutter = activity.findViewById(R.id.shutter_button);
    long now = SystemClock.uptimeMillis();
    shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    // The event time of ACTION_UP is 50 ms after ACTION_DOWN, which makes a short tap rather than
    // a hold.
    shutter.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  /** Takes a photo and returns the file it was stored in. */
  static File takePhoto(Activity activity) throws Exception {
    // The item count before the press is what the wait compares against.
    int before = ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size();
    pressShutter(activity);
    assertTrue(Launch.runUntil(() ->
        ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size() > before, 10000));
    File[] photos = photos();
    // Starts from the first listed file and keeps any file at least as recent.
    File newest = photos[0];
    for (File photo : photos) {
      newest = photo.lastModified() >= newest.lastModified() ? photo : newest;
    }
    return newest;
  }

  @Test
  public void theShutterStoresAPhotoThatIsHeardIndexedAndShownInTheThumbnail() throws Exception {
    Activity activity = start();
    // The device's audio service has loaded the shutter sound.
    SoundPlayerState sound = CameraPreviewTest.state(SoundPlayerStore.class);
    shadowOf(sound.soundPool).notifyResourceLoaded(R.raw.shutter_photo_v3, true);

    File photo = takePhoto(activity);

    // The JPEG is the camera's frame (the colour bars: white at the sensor's left, black at its
    // right) at the photo size, turned upright by the camera (a quarter turn clockwise), with the
    // camera's EXIF.
    BufferedImage image = ImageIO.read(photo);
    assertEquals(3000, image.getWidth());
    assertEquals(4000, image.getHeight());
    // Near the top at x = 1919 the blue channel is above 200. Near the bottom it is below 50.
    assertTrue((image.getRGB(1919, 10) & 0xff) > 200);
    assertTrue((image.getRGB(1919, 3830) & 0xff) < 50);
    ExifInterface exif = new ExifInterface(photo.getPath());
    assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
    // The pixels are already upright, so the EXIF orientation is normal.
    assertEquals(ExifInterface.ORIENTATION_NORMAL,
        exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1));
    // With default settings, no coordinates are written.
    assertFalse(exif.getLatLong(new float[2]));

    // MediaStore has its row.
    Uri row = ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.get(0).mediaStoreUri;
    try (Cursor cursor = activity.getContentResolver().query(row,
        new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      assertEquals(photo.getPath(), cursor.getString(0));
      assertEquals("image/jpeg", cursor.getString(1));
    }

    assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.shutter_photo_v3));

    // A click on the thumbnail sends the review intent for the new photo.
    View thumbnail = activity.findViewById(R.id.preview_thumb_icon);
    assertTrue(Launch.runUntil(thumbnail::isClickable, 2000));
    thumbnail.performClick();
    // Reads the next intent the shadow activity recorded as started.
    Intent review = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.android.camera.action.REVIEW", review.getAction());
    assertEquals(row, review.getData());
  }

  @Test
  public void theLocationIsWrittenOnlyWhileTheLocationSettingIsOn() throws Exception {
    Location known = new Location(LocationManager.GPS_PROVIDER);
    known.setLatitude(40.4168);
    known.setLongitude(-3.7038);
    known.setTime(System.currentTimeMillis());
    LocationManager manager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
    shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // GPS is enabled and given a last known location before the app starts.
    shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, known);
    Activity activity = start();

    App.getInstance().getAppComponent().getDispatcher()
        .dispatch(ChangeSettingAction.withValue(Settings.Location.class, false));
    // With the setting off, the photo has no coordinates.
    assertFalse(new ExifInterface(takePhoto(activity).getPath()).getLatLong(new float[2]));

    App.getInstance().getAppComponent().getDispatcher()
        .dispatch(ChangeSettingAction.withValue(Settings.Location.class, true));
    float[] latLong = new float[2];
    assertTrue(new ExifInterface(takePhoto(activity).getPath()).getLatLong(latLong));
    // The written coordinates must match within 1e-4 degrees.
    assertEquals(40.4168, latLong[0], 1e-4);
    assertEquals(-3.7038, latLong[1], 1e-4);
  }

  /** Robolectric runs no resetter of a test-side shadow: the device's space is given back here. */
  @After
  public void freeTheDevice() {
    StorageManagerStandIn.reset();
  }

  @Test
  public void aFullDeviceStoresNothingAndShowsTheOutOfSpaceDialog() throws Exception {
    Activity activity = start();
    // Only 1 MiB is left allocatable before the press.
    StorageManagerStandIn.setAllocatableBytes(1024 * 1024);
    int before = photos().length;

    pressShutter(activity);
    assertTrue(Launch.runUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing(), 10000));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.insufficient_storage_dialog_text),
        shadowOf(dialog).getMessage().toString());
    // No JPEG is added to the folder.
    assertEquals(before, photos().length);
  }
}
