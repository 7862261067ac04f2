package com.bq.camera3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.video.VideoState;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.app.App;
import com.bq.camera3.common.MainActivity;
import com.bq.camera3.flux.Store;
import com.bq.camera3.util.DeviceUtils;
import com.bq.camera3.util.IntentParser;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The app started by the intent another app, the launcher or the lock
 * screen sends reaches the caller's result.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExternalIntentsTest {

  private static final String ANDROID = "http://schemas.android.com/apk/res/android";

  private ActivityController<Activity> controller;

  @SuppressWarnings("unchecked")
  private static <S> S state(Class<?> store) {
    return (S) ((Store<?>) App.getInstance().getAppComponent().getStores().get(store)).state();
  }

  /** Starts the app with the intent and waits until the shutter is ready. */
  private Activity start(Intent intent) throws Exception {
    controller = Launch.start(intent, true);
    Activity activity = controller.get();
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 5000));
    return activity;
  }

  /** Waits until the activity finishes, as it does once it has set its result, and ends it. */
  private void finished(Activity activity) throws Exception {
    assertTrue(Launch.runUntil(activity::isFinishing, 30000));
    controller.pause().stop().destroy();
  }

  @Test
  public void imageCaptureCopiesThePhotoToTheCallersOutput() throws Exception {
    File output = File.createTempFile("caller", ".jpg");
    output.deleteOnExit();
    Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
    SettingsStore settings = (SettingsStore) App.getInstance().getAppComponent().getStores().get(SettingsStore.class);
    assertEquals(CameraMode.PHOTO_AUTO, settings.getValueOf(Settings.CameraMode.class));
    assertEquals(View.INVISIBLE, activity.findViewById(R.id.thumbnail_button_container).getVisibility());

    PhotoCaptureTest.pressShutter(activity);
    finished(activity);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(3000, ImageIO.read(output).getWidth());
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

  /** The intents of the launcher activity's static shortcuts, as the launcher reads them. */
  @Test
  public void videoCaptureReturnsTheRecordedVideosUri() throws Exception {
    Activity activity = start(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
    SettingsStore settings = (SettingsStore) App.getInstance().getAppComponent().getStores().get(SettingsStore.class);
    assertTrue(settings.getValueOf(Settings.CameraMode.class).isVideo());
    assertTrue(Launch.runUntil(() -> ((SessionState) state(SessionStore.class)).status
        == SessionState.SessionStatus.READY && activity.findViewById(R.id.shutter_button).isEnabled(), 5000));

    activity.findViewById(R.id.shutter_button).performClick();
    assertTrue(Launch.runUntil(() -> ((VideoState) state(VideoStore.class)).videoStatus
        == VideoState.VideoStatus.RECORDING, 3000));
    // The app stops a recording only after its first second.
    VideoRecordingTest.record(1500);
    activity.findViewById(R.id.shutter_button).performClick();
    finished(activity);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Uri video = shadowOf(activity).getResultIntent().getData();
    try (android.database.Cursor row = activity.getContentResolver().query(video,
        new String[] {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
      assertTrue(row.moveToFirst());
      assertTrue(new File(row.getString(0)).length() > 0);
      assertEquals("video/mp4", row.getString(1));
    }
  }

  private static List<Intent> staticShortcuts() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    ActivityInfo info = app.getPackageManager().getActivityInfo(
        new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
    List<Intent> intents = new ArrayList<>();
    XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.shortcuts"));
    for (int event = xml.next(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
      if (event == XmlResourceParser.START_TAG && xml.getName().equals("intent")) {
        intents.add(new Intent(xml.getAttributeValue(ANDROID, "action")));
      }
    }
    return intents;
  }

  /** Starts the app from a shortcut's intent: it opens in the shortcut's mode and camera. */
  private void startFromShortcut(Intent intent, CameraMode mode, String cameraId) throws Exception {
    controller = Launch.start(intent, true);
    SettingsStore settings = (SettingsStore) App.getInstance().getAppComponent().getStores().get(SettingsStore.class);
    assertTrue(Launch.runUntil(() -> settings.getValueOf(Settings.CameraMode.class) == mode
        && settings.getValueOf(Settings.CameraId.class).equals(cameraId), 2000));
    assertTrue(Launch.runUntil(() -> ((CameraState) state(CameraStore.class)).cameraDevice != null, 5000));
    assertEquals(cameraId, ((CameraState) state(CameraStore.class)).cameraDevice.getId());
    controller.pause().stop().destroy();
  }

  @Test
  public void shortcutsOpenTheirModeAndCamera() throws Exception {
    // A dual camera device that offers portrait.
    ShadowBuild.setDevice("zangya_sprout");
    startFromShortcut(new Intent("android.intent.action.ACTION_SHORTCUT_SELFIE"), CameraMode.PHOTO_AUTO, "1");
    List<Intent> shortcuts = staticShortcuts();
    assertEquals("android.intent.action.ACTION_SHORTCUT_SELFIE", shortcuts.get(0).getAction());
    assertEquals("android.intent.action.ACTION_SHORTCUT_VIDEO", shortcuts.get(1).getAction());
    // The first start added the portrait shortcut.
    ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
    ShortcutInfo portrait = manager.getDynamicShortcuts().get(0);
    assertEquals("portrait", portrait.getId());
    assertEquals("android.intent.action.ACTION_SHORTCUT_PORTRAIT", portrait.getIntent().getAction());
    assertEquals(MainActivity.class.getName(), portrait.getIntent().getComponent().getClassName());
    startFromShortcut(shortcuts.get(1), CameraMode.VIDEO, "0");
  }

  @Test
  public void aVoiceIntentWhoseFrontCameraExtraIsFalseUsesTheRearCamera() {
    Intent intent = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA).addCategory(Intent.CATEGORY_VOICE)
        .putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", false);
    assertEquals("0", IntentParser.parseVoiceIntent(intent).getCameraId());
  }

  @Test
  public void anImageCaptureStartThenTheLauncherIntentPausesAndResumes() throws Exception {
    Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    controller.pause().resume();
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 5000));
  }

  @Test
  public void voicePhotoIntentTakesAPhotoWithoutATouch() throws Exception {
    controller = Launch.start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
        .addCategory(Intent.CATEGORY_VOICE)
        .putExtra("com.google.assistant.extra.USE_FRONT_CAMERA", true), true);
    // The assistant's photo starts the 3 s timer once the first preview frame shows.
    assertTrue(Launch.runUntil(() -> ((StorageState) state(StorageStore.class)).mediaStoreData.items.size() > 0, 30000));
    assertEquals("1", ((CameraState) state(CameraStore.class)).cameraDevice.getId());
  }

  /** The camera stand-in's image: a file, or its default when null. */
  static void cameraSees(File image) {
    if (image != null) {
      System.setProperty("launch.image", image.getPath());
    } else {
      System.clearProperty("launch.image");
    }
    ReflectionHelpers.setStaticField(ImageReaderStandIn.class, "source", null);
    ((Map<?, ?>) ReflectionHelpers.getStaticField(ImageReaderStandIn.class, "FRAMES")).clear();
  }

  @After
  public void defaultImage() {
    cameraSees(null);
  }

  @Test
  public void codeScannerReturnsTheTextOfTheQrCodeItSees() throws Exception {
    // A QR code in the middle of a 16:9 white card, as the code scanner frames it.
    BitMatrix code = new QRCodeWriter().encode("https://example.org/J37", BarcodeFormat.QR_CODE, 360, 360);
    BufferedImage card = new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 900; y++) {
      for (int x = 0; x < 1600; x++) {
        boolean dark = x >= 620 && x < 980 && y >= 270 && y < 630 && code.get(x - 620, y - 270);
        card.setRGB(x, y, dark ? 0 : 0xffffff);
      }
    }
    File image = File.createTempFile("qrcode", ".png");
    image.deleteOnExit();
    ImageIO.write(card, "png", image);
    cameraSees(image);

    controller = Launch.start(new Intent("intent.action.ACTION_CODE_CAPTURE").putExtra("SCAN_FORMATS", "QR_CODE"), true);
    Activity activity = controller.get();
    assertTrue(Launch.runUntil(activity::isFinishing, 30000));
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    Intent result = shadowOf(activity).getResultIntent();
    assertEquals("https://example.org/J37", result.getStringExtra("SCAN_RESULT"));
    assertEquals("QR_CODE", result.getStringExtra("SCAN_RESULT_FORMAT"));
  }

  @Test
  public void secureCameraShowsOverTheLockScreenOnlyThisSessionsPhotosAndEndsWithTheScreen() throws Exception {
    // A new process: the app picks its profile again (an earlier test may have set another device).
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
    KeyguardManager keyguard = RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class);
    shadowOf(keyguard).setIsDeviceLocked(true);
    shadowOf(keyguard).setInRestrictedInputMode(true);
    Activity activity = start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
    assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
    assertTrue(((StorageState) state(StorageStore.class)).secureMode);

    PhotoCaptureTest.takePhoto(activity);
    long id = ((StorageState) state(StorageStore.class)).mediaStoreData.items.get(0).id;
    View thumbnail = activity.findViewById(R.id.preview_thumb_icon);
    assertTrue(Launch.runUntil(thumbnail::isClickable, 2000));
    thumbnail.performClick();
    Intent review = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.google.android.apps.photos", review.getPackage());
    assertTrue(review.getBooleanExtra("com.google.android.apps.photos.api.secure_mode", false));
    assertArrayEquals(new long[] {id}, review.getLongArrayExtra("com.google.android.apps.photos.api.secure_mode_ids"));

    // The screen goes off: the secure camera ends.
    DisplayManager displays = activity.getSystemService(DisplayManager.class);
    shadowOf(displays.getDisplay(0)).setState(Display.STATE_OFF);
    activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    Launch.runLooper(100);
    assertTrue(activity.isFinishing());
  }
}
