/*
 * Records in the time-lapse, fast motion and slow motion video tabs and checks the stored MP4 by
 * reading box fields straight from its bytes. startInTab switches to video, taps the mode's tab
 * with raw touch events, and waits for the mode, a ready session and an enabled shutter.
 * recordAndStore presses the shutter around a recording and returns the newest stored file. Device
 * time moves through VideoRecordingTest.record, which waitFor calls between checks. leave tears
 * the activity down and clears DeviceUtils's cached profile after each test.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerState;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerStore;
import com.bq.camera3.camera.preview.CameraMode;
import com.bq.camera3.camera.preview.PreviewMode;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.views.SlidingTabLayout;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.LensUtils;
import com.infinix.bqcamera.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Time-lapse, fast motion, slow motion: each video tab records from the shutter to a stored video of its
 * kind.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SpeedVideoTest {

  /**
   * Set in startInTab and used by leave.
   */
  private ActivityController<Activity> controller;

  /** The user leaves the app; the next test is a new process that has not picked a profile yet. */
  @After
  public void leave() {
    controller.pause().stop().destroy();
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }

  /**
   * Generic so that callers get the state type they assign to without a cast; a wrong target type
   * fails with ClassCastException at the assignment.
   */
  private static <S> S state(Class<?> store) {
    return CameraPreviewTest.state(store);
  }

  /** Starts the app, switches to the video tabs and taps the tab of the mode. */
  private Activity startInTab(CameraMode mode) throws Exception {
    controller = CameraPreviewTest.launch();
    Activity activity = controller.get();
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.switch_input_type_video_button).isShown(), 3000));
    activity.findViewById(R.id.switch_input_type_video_button).performClick();
    // Both conditions must hold: the setting's mode is a video mode and the session is READY.
    assertTrue(Launch.runUntil(() -> ((SettingsState) state(SettingsStore.class)).getValueOf(Settings.CameraMode.class).isVideo()
        && ((SessionState) state(SessionStore.class)).status == SessionState.SessionStatus.READY, 5000));
    SlidingTabLayout tabs = activity.findViewById(R.id.tab_layout);
    assertTrue(waitFor(tabs::isShown, 3000));
    VideoRecordingTest.record(500);
    // getTabCenterX is reached by reflection and gives the tab's centre in the strip's scrolled
    // content.
    int center = ReflectionHelpers.callInstanceMethod(tabs, "getTabCenterX",
        ClassParameter.from(int.class, mode.getTabPosition()));
    // Turns that centre into a touch x: centre 300, scroll 100 and width 1080 give 300 - 100 + 540
    // = 740.
    float x = center - tabs.getScrollX() + tabs.getMeasuredWidth() / 2f;
    long time = SystemClock.uptimeMillis();
    // DOWN and then UP 50 ms later at the same point form a tap; both events carry the same down
    // time.
    tabs.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5, 0));
    tabs.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 5, 0));
    assertTrue(waitFor(() -> ((SettingsState) state(SettingsStore.class)).getValueOf(Settings.CameraMode.class)
        == mode.toOutputType()
        && ((SessionState) state(SessionStore.class)).status == SessionState.SessionStatus.READY
        && activity.findViewById(R.id.shutter_button).isEnabled(), 8000));
    return activity;
  }


  /** Runs the looper with the device's clock keeping pace until the condition holds or the real time is up. */
  static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
    // Checks first; if the check fails, record(50) advances the device and the loop checks again,
    // until the real-time limit in millis passes.
    for (long start = System.currentTimeMillis(); System.currentTimeMillis() - start < millis; VideoRecordingTest.record(50)) {
      if (condition.getAsBoolean()) {
        return true;
      }
    }
    // One last check after time runs out, so a condition that became true in the final step still
    // counts.
    return condition.getAsBoolean();
  }

  private static int stored() {
    return ((StorageState) state(StorageStore.class)).mediaStoreData.items.size();
  }

  /** Records from the shutter for the given time and returns the stored file. */
  private static byte[] recordAndStore(Activity activity, long millis, Runnable whileRecording) throws Exception {
    int before = stored();
    activity.findViewById(R.id.shutter_button).performClick();
    // Waits for RECORDING before device time passes, so the whole span in millis counts toward the
    // recording.
    assertTrue(Launch.runUntil(() -> ((VideoState) state(VideoStore.class)).videoStatus == VideoState.VideoStatus.RECORDING, 3000));
    VideoRecordingTest.record(millis);
    // Runs before the second press, so checks on live views such as the frame counter see the
    // recording in progress.
    whileRecording.run();
    activity.findViewById(R.id.shutter_button).performClick();
    assertTrue(Launch.runUntil(() -> stored() > before, 15000));
    // Item 0 is taken as the video just stored.
    File file = new File(((StorageState) state(StorageStore.class)).mediaStoreData.items.get(0).localPath);
    assertTrue(file.getName().matches("VID_.*\\.mp4"));
    return Files.readAllBytes(file.toPath());
  }

  /** The value of a 32-bit field at the given distance after a box's name. */
  private static int field(byte[] mp4, String box, int from, int offset) {
    // ISO_8859_1 maps each byte to one char, so string indexes equal byte offsets. The search
    // starts at from and finds the first such name at or after it.
    int at = new String(mp4, StandardCharsets.ISO_8859_1).indexOf(box, from);
    // Reads a big-endian int at the name's position plus offset. In stsz, offset 12 skips the
    // name, version/flags and sample size to reach the sample count. In a version 0 mdhd, offsets
    // 16 and 20 are the timescale and the duration.
    return ByteBuffer.wrap(mp4, at + offset, 4).getInt();
  }

  @Test
  public void timeLapseTabRecordsOneFramePerIntervalAndCountsThem() throws Exception {
    Activity activity = startInTab(CameraMode.TIMELAPSE);
    TextView frames = activity.findViewById(R.id.time_lapse_frames_text);
    byte[] mp4 = recordAndStore(activity, 3300, () ->
        assertTrue(frames.isShown() && frames.getText().toString().matches("\\D*[3-9]\\D*")));
    // At one frame a second, played at 30 fps: three or four frames, a thirtieth of a second each.
    int samples = field(mp4, "stsz", 0, 12);
    assertTrue(samples + " frames", samples >= 3 && samples <= 4);
    int timescale = field(mp4, "mdhd", 0, 16);
    // The expected duration is samples/30 seconds in timescale units: 4 samples at timescale 30000
    // give 4000, within timescale/100, which is 10 ms.
    assertEquals(samples * timescale / 30, field(mp4, "mdhd", 0, 20), timescale / 100);
  }

  @Test
  public void fastMotionTabRecordsVideoAndSoundApartAndStoresThemMergedSpedUp() throws Exception {
    Activity activity = startInTab(CameraMode.FASTMOTION);
    View spinner = activity.findViewById(R.id.preview_thumb_icon_progress);
    boolean[] spun = new boolean[1];
    ((MediaMergerStore) App.getInstance().getAppComponent().getStores().get(MediaMergerStore.class)).flowable()
        .subscribe(merger -> spun[0] |= merger.status == MediaMergerState.MergingStatus.PROCESSING && spinner.isShown());
    byte[] mp4 = recordAndStore(activity, 4000, () -> { });
    assertTrue(spun[0]);
    assertEquals(MediaMergerState.MergingStatus.SUCCESS, ((MediaMergerState) state(MediaMergerStore.class)).status);
    // One file with the video and the sound, both twice as fast (X2): about 2 s of each from 4 s.
    String boxes = new String(mp4, StandardCharsets.ISO_8859_1);
    // vide and soun are the handler types of the video and sound tracks; each track's mdhd is
    // taken as the last one before its handler.
    int video = boxes.indexOf("vide");
    int sound = boxes.indexOf("soun");
    assertTrue(video > 0 && sound > 0);
    // Multiplying by 1000L first keeps the product in long: duration 2000 at timescale 1000 gives
    // 2000 ms.
    long videoMs = field(mp4, "mdhd", boxes.lastIndexOf("mdhd", video), 20) * 1000L
        / field(mp4, "mdhd", boxes.lastIndexOf("mdhd", video), 16);
    long soundMs = field(mp4, "mdhd", boxes.lastIndexOf("mdhd", sound), 20) * 1000L
        / field(mp4, "mdhd", boxes.lastIndexOf("mdhd", sound), 16);
    assertTrue(videoMs + " ms of video", videoMs > 1500 && videoMs < 2500);
    // The sound may be shorter than the video, but not longer by more than 50 ms.
    assertTrue(soundMs + " ms of sound", soundMs > 1200 && soundMs <= videoMs + 50);
    // What the microphone heard (a tone) is in it: the sound's samples come last in the media data.
    int moov = boxes.lastIndexOf("moov") - 4;
    assertTrue(boxes.contains("mp4a") && !boxes.substring(moov - 1000, moov).matches("\\x00*"));
  }

  @Test
  public void slowMotionTabRecordsThroughAHighSpeedSessionAndReopensTheCamera() throws Exception {
    ShadowBuild.setDevice("zangya_sprout");
    // A new process reads its profile's slow motion and portrait tabs.
    boolean slowMotionTab = CameraMode.SLOWMOTION.isTabAvailable();
    boolean portraitTab = PreviewMode.PHOTO_PORTRAIT.isTabAvailable();
    ReflectionHelpers.setField(CameraMode.SLOWMOTION, "isTabAvailable", true);
    ReflectionHelpers.setField(PreviewMode.PHOTO_PORTRAIT, "isTabAvailable", true);
    try {
      Activity activity = startInTab(CameraMode.SLOWMOTION);
      SessionState session = state(SessionStore.class);
      // Recording goes through the high-speed session, with no regular capture session open.
      assertTrue(session.highSpeedSession != null && session.captureSession == null);
      // 120 fps is the first the camera's high-speed sizes offer; 180 fps is offered too, 60 not.
      assertEquals(VideoSettingsValues.VideoFpsValues.FPS120,
          ((SettingsState) state(SettingsStore.class)).getValueOf(CaptureSettings.VideoFps.class));
      assertEquals(java.util.Arrays.asList(VideoSettingsValues.VideoFpsValues.FPS120, VideoSettingsValues.VideoFpsValues.FPS180),
          LensUtils.filter(VideoSettingsValues.VideoFpsValues.values(), LensUtils.getLens((CaptureSettings.VideoFps)
              ((SettingsState) state(SettingsStore.class)).settings.get(CaptureSettings.VideoFps.class))));
      // The device object's hash stands for the opened camera, so a reopened camera shows as a
      // different value.
      int opened = ((CameraState) state(CameraStore.class)).cameraDevice.hashCode();
      byte[] mp4 = recordAndStore(activity, 2000, () -> { });
      // 120 frames a second played at 30: about four times as long as recorded.
      int timescale = field(mp4, "mdhd", 0, 16);
      long ms = field(mp4, "mdhd", 0, 20) * 1000L / timescale;
      // 2 s at 120 fps played at 30 fps gives about 8 s; the 5 to 10 s range leaves room for start
      // and stop.
      assertTrue(ms + " ms", ms > 5000 && ms < 10000);
      // More frames than 30 fps gives in that time.
      assertTrue(field(mp4, "stsz", 0, 12) > 90);
      // The profile reopens the camera after a high-speed recording.
      assertTrue(Launch.runUntil(() -> ((CameraState) state(CameraStore.class)).cameraDevice != null
          && ((CameraState) state(CameraStore.class)).cameraDevice.hashCode() != opened, 5000));
    } finally {
      ReflectionHelpers.setField(CameraMode.SLOWMOTION, "isTabAvailable", slowMotionTab);
      ReflectionHelpers.setField(PreviewMode.PHOTO_PORTRAIT, "isTabAvailable", portraitTab);
    }
  }
}
