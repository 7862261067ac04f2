package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.hardware.camera2.CaptureRequest;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.bq.camera3.camera.sound.SoundPlayerState;
import com.bq.camera3.camera.sound.SoundPlayerStore;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/**
 * In the video mode the shutter records through the recorder (its stand-in): record,
 * torch, pause, resume and stop give a stored video; a snapshot while recording gives a JPEG; do
 * not disturb holds while recording; too little space and a recorder error take the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordingTest {

  private static VideoState video() {
    return CameraPreviewTest.state(VideoStore.class);
  }

  /** Starts the app and switches to the video mode with the user's click. */
  private static Activity startInVideo() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.switch_input_type_video_button).isShown(), 3000));
    activity.findViewById(R.id.switch_input_type_video_button).performClick();
    assertTrue(Launch.runUntil(() -> ((SettingsState) CameraPreviewTest.state(SettingsStore.class))
        .getValueOf(Settings.CameraMode.class).isVideo()
        && ((SessionState) CameraPreviewTest.state(SessionStore.class)).status == SessionState.SessionStatus.READY
        && activity.findViewById(R.id.shutter_button).isEnabled(), 5000));
    return activity;
  }

  /** Runs the looper for at least the given real time. */
  static void record(long millis) throws InterruptedException {
    long start = System.currentTimeMillis();
    long device = SystemClock.uptimeMillis();
    while (System.currentTimeMillis() - start < millis) {
      Thread.sleep(10);
      // The device's clock keeps pace with the host's, so the frames' timestamps follow the wall clock.
      long behind = System.currentTimeMillis() - start - (SystemClock.uptimeMillis() - device);
      if (behind > 0) {
        Launch.runLooper(behind);
      }
    }
  }

  /** The latest request the camera session received. */
  private static CaptureRequest lastRequest() {
    List<CaptureRequest> requests = ((CaptureSessionStandIn) Shadow.extract(
        ((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession)).requests();
    return requests.get(requests.size() - 1);
  }

  /** The media rows the app stored so far. */
  private static int stored() {
    return ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.size();
  }

  /** Clicks the video shutter and records for the given time. */
  private static void startRecording(Activity activity, long millis) throws InterruptedException {
    activity.findViewById(R.id.shutter_button).performClick();
    assertTrue(Launch.runUntil(() -> video().videoStatus == VideoState.VideoStatus.RECORDING, 3000));
    record(millis);
  }

  @Test
  public void recordPauseResumeStopStoresAVideoWithItsRowSoundsTorchAndThumbnail() throws Exception {
    Activity activity = startInVideo();
    SoundPlayerState sound = CameraPreviewTest.state(SoundPlayerStore.class);
    shadowOf(sound.soundPool).notifyResourceLoaded(R.raw.video_record_start, true);
    shadowOf(sound.soundPool).notifyResourceLoaded(R.raw.video_record_stop, true);
    int before = stored();
    startRecording(activity, 1500);
    TextView timer = activity.findViewById(R.id.recording_time_text);
    assertTrue(Launch.runUntil(() -> timer.isShown() && timer.getText().length() > 0, 2000));
    assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.video_record_start));

    // The torch goes on and off in the recording request.
    View torch = activity.findViewById(R.id.torch_recording_video_button);
    torch.performClick();
    assertTrue(Launch.runUntil(() -> lastRequest().get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH, 2000));
    torch.performClick();
    assertTrue(Launch.runUntil(() -> lastRequest().get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_OFF, 2000));

    View pause = activity.findViewById(R.id.pause_video_button_container);
    pause.performClick();
    assertTrue(Launch.runUntil(() -> video().videoStatus == VideoState.VideoStatus.PAUSED, 3000));
    record(1000);
    Launch.runUntil(pause::isClickable, 1000);
    pause.performClick();
    assertTrue(Launch.runUntil(() -> video().videoStatus == VideoState.VideoStatus.RECORDING, 3000));
    record(1000);
    activity.findViewById(R.id.shutter_button).performClick();
    assertTrue(Launch.runUntil(() -> stored() > before, 10000));
    assertTrue(shadowOf(sound.soundPool).wasResourcePlayed(R.raw.video_record_stop));
    // Its analytics event carries the recording's orientation: 90 degrees, the back camera's in portrait.
    assertTrue(Launch.runUntil(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
        .anyMatch(line -> line.msg.startsWith("event video ") && line.msg.contains("orientation=90")), 2000));

    // The MediaStore row names a VID_*.mp4 in DCIM/Camera, an MPEG-4 file of the recorded frames.
    Uri row = ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.get(0).mediaStoreUri;
    File file;
    long duration;
    try (Cursor cursor = activity.getContentResolver().query(row, new String[] {MediaStore.Video.Media.DATA,
        MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DURATION}, null, null, null)) {
      assertTrue(cursor.moveToFirst());
      file = new File(cursor.getString(0));
      assertEquals("video/mp4", cursor.getString(1));
      duration = cursor.getLong(2);
    }
    assertEquals(StorageStore.INTERNAL_CAMERA_FOLDER.getName(), file.getParentFile().getName());
    assertTrue(file.getName().matches("VID_.*\\.mp4"));
    byte[] mp4 = Files.readAllBytes(file.toPath());
    assertEquals("ftyp", new String(mp4, 4, 4, StandardCharsets.US_ASCII));
    String boxes = new String(mp4, StandardCharsets.ISO_8859_1);
    // With the microphone on (the default) it has a sound track beside the video.
    assertTrue(boxes.contains("vide") && boxes.contains("soun"));
    int mvhd = boxes.indexOf("mvhd");
    long fileDuration = ByteBuffer.wrap(mp4, mvhd + 20, 4).getInt() * 1000L / ByteBuffer.wrap(mp4, mvhd + 16, 4).getInt();
    // The two clocks (the app's wall clock, the frames' device clock) drift apart on a loaded host.
    assertTrue(duration + " ms recorded, " + fileDuration + " ms in the file",
        duration > 2000 && fileDuration > 1500);

    // A click on the thumbnail opens the new video.
    View thumbnail = activity.findViewById(R.id.preview_thumb_icon);
    assertTrue(Launch.runUntil(thumbnail::isClickable, 2000));
    thumbnail.performClick();
    assertEquals(row, shadowOf(activity).getNextStartedActivity().getData());
  }

  @Test
  public void aSnapshotWhileRecordingStoresAJpeg() throws Exception {
    Activity activity = startInVideo();
    int before = stored();
    startRecording(activity, 300);
    activity.findViewById(R.id.snapshot_button).performClick();
    // The stored photo and the success the capture reports reach the stores in either order.
    assertTrue(Launch.runUntil(() -> stored() > before && video().snapshotsTaken == 1, 10000));
    assertEquals(VideoState.VideoStatus.RECORDING, video().videoStatus);
    File photo = new File(((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items.get(0).localPath);
    assertTrue(photo.getName().endsWith(".jpg"));
    BufferedImage image = ImageIO.read(photo);
    assertEquals(2160, image.getWidth());
    assertEquals(3840, image.getHeight());
    // It came from the camera's video-snapshot request.
    assertTrue(((CaptureSessionStandIn) Shadow.extract(((SessionState) CameraPreviewTest.state(SessionStore.class))
        .captureSession)).requests().stream().anyMatch(request ->
        request.get(CaptureRequest.CONTROL_CAPTURE_INTENT) == CaptureRequest.CONTROL_CAPTURE_INTENT_VIDEO_SNAPSHOT));
  }

  @Test
  public void recordingSilencesInterruptionsAndStoppingRestoresThem() throws Exception {
    NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    shadowOf(notifications).setNotificationPolicyAccessGranted(true);
    notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
    Activity activity = startInVideo();
    App.getInstance().getAppComponent().getDispatcher()
        .dispatch(ChangeSettingAction.withValue(Settings.RecordWithoutInterruptions.class, true));

    startRecording(activity, 1500);
    assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
    activity.findViewById(R.id.shutter_button).performClick();
    assertTrue(Launch.runUntil(() -> video().videoStatus != VideoState.VideoStatus.RECORDING, 3000));
    assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, notifications.getCurrentInterruptionFilter());
  }

  @Test
  public void tooLittleSpaceAndARecorderErrorTakeTheErrorPaths() throws Exception {
    Activity activity = startInVideo();
    // Less than the 200 MB reserve and 100 MB of video left: no recording, the out-of-space dialog.
    StorageManagerStandIn.setAllocatableBytes(250L * 1024 * 1024);
    activity.findViewById(R.id.shutter_button).performClick();
    assertTrue(Launch.runUntil(() -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing(), 3000));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(R.string.insufficient_storage_dialog_text), shadowOf(dialog).getMessage().toString());
    assertEquals(VideoState.VideoStatus.IDLE, video().videoStatus);
    dialog.dismiss();

    StorageManagerStandIn.setAllocatableBytes(-1);
    startRecording(activity, 500);
    MediaRecorderStandIn.serverDied();
    assertTrue(Launch.runUntil(() -> ShadowDialog.getLatestDialog() != dialog
        && ShadowDialog.getLatestDialog().isShowing(), 3000));
    assertEquals(activity.getString(R.string.media_recorder_error) + "\n" + MediaRecorder.MEDIA_ERROR_SERVER_DIED,
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
  }
}
