/*
 * Drives the photo mode's hardware keys through the activity's key dispatch and checks the outcome
 * in the app's stores and views: photos counted in the storage state, zoom in the zoom state and
 * on the zoom wheel, and burst actions heard on the dispatcher. Each test starts the capture
 * activity through PhotoCaptureTest. The first test changes the VolumeKeysPhoto setting step by
 * step through the dispatcher, so each of its checks relies on the setting the step before it
 * left.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.session.output.photo.burst.StopBurstAction;
import com.bq.camera3.camera.hardware.session.output.photo.burst.TakeBurstAction;
import com.bq.camera3.camera.preview.zoom.ZoomState;
import com.bq.camera3.camera.preview.zoom.ZoomStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.views.DottedWheel;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the photo mode, volume and camera keys on the activity take a photo (a burst while
 * held, which its release stops), zoom or go to the system's volume, as the VolumeKeysPhoto setting says.
 */
@RunWith(RobolectricTestRunner.class)
public class HardwareKeysTest {

  /**
   * Counts the media items the storage state lists, which grows by one for each photo saved.
   */
  private static int photosStored() {
    return ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size();
  }

  /** Presses and releases the key on the activity, as the system delivers it; true if consumed. */
  private static boolean press(Activity activity, int keyCode, int repeats) {
    long now = SystemClock.uptimeMillis();
    boolean consumed = activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
    // Each repeat is another ACTION_DOWN with repeat count i, 50 ms after the last, as a held key
    // produces; with repeats 10 the downs fall at 0, 50, ... 500 ms and the release at 550 ms.
    for (int i = 1; i <= repeats; i++) {
      consumed &= activity.dispatchKeyEvent(new KeyEvent(now, now + 50 * i, KeyEvent.ACTION_DOWN, keyCode, i));
    }
    // The non-short-circuit & keeps the result true only if the first down, every repeat and the
    // release were all consumed.
    return activity.dispatchKeyEvent(new KeyEvent(now, now + 50 * repeats + 50, KeyEvent.ACTION_UP, keyCode, 0))
        & consumed;
  }

  @Test
  public void volumeAndCameraKeysTakePhotosZoomOrChangeTheVolumeAsSet() throws Exception {
    Activity activity = PhotoCaptureTest.start();

    // TAKE_PHOTO, the default: a press takes a photo, and so does the camera key.
    int before = photosStored();
    assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN, 0));
    // Saving completes off the main thread, so the count is polled for up to ten seconds rather
    // than checked at once.
    assertTrue(Launch.runUntil(() -> photosStored() == before + 1, 10000));
    assertTrue(press(activity, KeyEvent.KEYCODE_CAMERA, 0));
    assertTrue(Launch.runUntil(() -> photosStored() == before + 2, 10000));

    // ZOOM: volume up zooms in, down zooms out.
    App.getInstance().getAppComponent().getDispatcher().dispatch(
        ChangeSettingAction.withValue(Settings.VolumeKeysPhoto.class, PhotoSettingsValues.VolumeKeysPhotoValues.ZOOM));
    float zoom = ((ZoomState) CameraPreviewTest.state(ZoomStore.class)).currentZoom;
    assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_UP, 0));
    Launch.runLooper(100);
    // One press of volume up adds 0.1 to the current zoom, within a 1e-4 tolerance.
    assertEquals(zoom + 0.1f, ((ZoomState) CameraPreviewTest.state(ZoomStore.class)).currentZoom, 1e-4);
    // The zoom wheel shows it.
    DottedWheel wheel = activity.findViewById(R.id.zoom_dotted_wheel);
    assertEquals("1.1", wheel.getValues()[wheel.getSelectedItem()].toString());

    // VOLUME: the key is left to the system.
    App.getInstance().getAppComponent().getDispatcher().dispatch(
        ChangeSettingAction.withValue(Settings.VolumeKeysPhoto.class, PhotoSettingsValues.VolumeKeysPhotoValues.VOLUME));
    int stored = photosStored();
    // onKeyDown is called directly here; false means the activity leaves the key to the system,
    // and the second of looper time after it shows that no photo was stored.
    assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    Launch.runLooper(1000);
    assertEquals(stored, photosStored());
  }

  @Test
  public void aHeldVolumeKeyStartsABurstThatItsReleaseStops() throws Exception {
    Activity activity = PhotoCaptureTest.start();
    List<Object> actions = new ArrayList<>();
    // Subscribing after the activity starts records only the burst actions this press sends, in
    // the order they are dispatched.
    App.getInstance().getAppComponent().getDispatcher().subscribe(TakeBurstAction.class, actions::add);
    App.getInstance().getAppComponent().getDispatcher().subscribe(StopBurstAction.class, actions::add);

    // Ten repeats make a held key: exactly one TakeBurstAction on the hold and one StopBurstAction
    // on the release, and nothing else.
    assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_UP, 10));
    assertEquals(2, actions.size());
    assertTrue(actions.get(0) instanceof TakeBurstAction);
    assertTrue(actions.get(1) instanceof StopBurstAction);
  }
}
