/*
 * Exercises the self-timer: a helper turns it to 3 s through the quick settings, then one test
 * presses the shutter and follows the countdown text, the sound actions and the stored media, and
 * the other cancels a countdown. Starting the camera, pressing the shutter and reading store state
 * are shared with PhotoCaptureTest, QuickSettingsTest and CameraPreviewTest. Photos are counted
 * before and after, so media left from earlier steps does not matter. The first test also compares
 * device uptime from the press to the photo with the three seconds of countdown.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.sound.PlaySoundAction;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerState;
import com.bq.camera3.camera.timer.TimerStore;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the timer set to 3 s in the quick settings, the shutter starts the countdown, which
 * beeps and ends in a photo; the cancel button stops a countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {

  /**
   * Each click is followed by running the looper, so the sub-options bar exists before its child
   * is clicked and the new timer value is applied before the caller presses the shutter.
   */
  private static Activity startWithThreeSeconds() throws Exception {
    Activity activity = PhotoCaptureTest.start();
    QuickSettingsTest.item(activity, "TimerQuickSetting").performClick();
    Launch.runLooper(500);
    // The main option, then 3 s, 10 s and off.
    ((ViewGroup) activity.findViewById(R.id.quick_settings_sub_options_bar)).getChildAt(1).performClick();
    Launch.runLooper(500);
    return activity;
  }

  private static TimerState timer() {
    // The state type comes from the call site's return type.
    return CameraPreviewTest.state(TimerStore.class);
  }

  private static int photosStored() {
    // The number of media items in the storage store's state.
    return ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size();
  }

  @Test
  public void theShutterCountsDownWithBeepsThenTakesThePhoto() throws Exception {
    Activity activity = startWithThreeSeconds();
    // Subscribed before the shutter press, so every beep of the countdown is recorded in order.
    List<Integer> beeps = new ArrayList<>();
    App.getInstance().getAppComponent().getDispatcher()
        .subscribe(PlaySoundAction.class, action -> beeps.add(action.soundType));
    int before = photosStored();
    TextView seconds = activity.findViewById(R.id.count_down_view).findViewById(R.id.remaining_seconds);
    // Collects each text the countdown view shows; a repeated value would appear twice.
    List<String> shown = new ArrayList<>();
    seconds.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
      @Override public void afterTextChanged(Editable s) {
        shown.add(s.toString());
      }
    });
    // Device uptime at the press, compared below with the time the photo arrived.
    long pressed = SystemClock.uptimeMillis();

    PhotoCaptureTest.pressShutter(activity);
    // Right after the press the timer is ticking from 3 and no photo has been stored yet.
    assertEquals(TimerState.TimerStatus.TICKING, timer().status);
    assertEquals(3, timer().countdownSeconds);
    assertEquals(before, photosStored());

    // Waits up to 10000 ms of looper time for the stored count to rise.
    assertTrue(Launch.runUntil(() -> photosStored() > before, 10000));
    assertEquals(Arrays.asList("3", "2", "1"), shown);
    // At least 3000 ms of device time passed between the press and the photo, one second for each
    // of the three values shown.
    assertTrue(SystemClock.uptimeMillis() - pressed >= 3000);
    // Beep once at three and two seconds, twice at the last, then the shutter sound.
    assertEquals(Arrays.asList(6, 6, 7, 5), beeps);
    // A countdown that ends in a photo goes back to IDLE, while a cancelled one ends in CANCELLED.
    assertEquals(TimerState.TimerStatus.IDLE, timer().status);
  }

  @Test
  public void theCancelButtonStopsTheCountdown() throws Exception {
    Activity activity = startWithThreeSeconds();
    int before = photosStored();
    PhotoCaptureTest.pressShutter(activity);
    View cancel = activity.findViewById(R.id.cancel_button);
    // The cancel button is shown while the countdown runs.
    assertEquals(View.VISIBLE, cancel.getVisibility());

    cancel.performClick();
    // 5000 ms is longer than the 3 s countdown, so a cancel that did not take hold would have
    // stored a photo by now.
    Launch.runLooper(5000);
    assertEquals(TimerState.TimerStatus.CANCELLED, timer().status);
    assertEquals(View.GONE, activity.findViewById(R.id.count_down_view).getVisibility());
    assertEquals(before, photosStored());
  }
}
