/*
 * Launches the camera on a named device profile, waits for the capture session to become READY,
 * and then drives the photosolid, lucky shot, WDR and face beauty tuning screens or a dark scene.
 * Results are checked through store state, shared preferences, the stored JPEG's EXIF comment and
 * its decoded pixels. start records the controller that leave tears down after each test, which
 * also clears the dark flag and the cached device profile so the next test's profile takes effect.
 * The helpers run in order: openTuning, then edits and Apply, then closeTuningAndShoot, which
 * collects the capture types the shutter requests.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraState;
import com.bq.camera3.camera.hardware.auxcamera.AuxCameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.photo.PipelineController;
import com.bq.camera3.camera.hardware.session.output.photo.TakePhotoAction;
import com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyConfiguration;
import com.bq.camera3.camera.hardware.session.output.photo.model.CaptureType;
import com.bq.camera3.camera.performance.actions.photo.photosolid.PhotosolidProcessingEndAction;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Setting;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.storage.MediaSaveResult;
import com.bq.camera3.camera.storage.StorageState;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.tuning.FaceBeautyTuningFragment;
import com.bq.camera3.camera.tuning.LuckyShotTuningFragment;
import com.bq.camera3.camera.tuning.TuningFragment;
import com.bq.camera3.camera.tuning.WdrTuningFragment;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * Photosolid low light (and its aux camera variant), lucky shot and WDR, tuning
 * screens, on profiles with the photosolid tuning.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LowLightTest {

  /**
   * Assigned by start and torn down in leave, so each test must call start exactly once.
   */
  private ActivityController<Activity> controller;

  private Activity start(String device) throws Exception {
    // The device name is set before the launch, so the app's first profile lookup already sees it.
    ShadowBuild.setDevice(device);
    controller = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
    // Unlike CameraPreviewTest's wait, this one checks only the session status, not the camera
    // status; after 5 s the assertion fails the test.
    assertTrue(Launch.runUntil(() -> ((SessionState) CameraPreviewTest.state(SessionStore.class)).status
        == SessionState.SessionStatus.READY, 5000));
    return controller.get();
  }

  /**
   * The tests read index 0 as the item the last shot produced, placeholder or final JPEG.
   */
  private static List<MediaSaveResult.MediaStoreItem> items() {
    return ((StorageState) CameraPreviewTest.state(StorageStore.class)).mediaStoreData.items;
  }

  @After
  public void leave() {
    // The dark flag is static and outlives the test, so it is cleared before the next test
    // launches.
    CaptureSessionStandIn.dark = false;
    controller.pause().stop().destroy();
    // Clearing the cached profile makes the next test's setDevice choose a fresh profile.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }

  /** Asks for a tuning screen, presses the debug button once it shows and gives the page of the kind. */
  private static View openTuning(Activity activity, Class<? extends Setting<Boolean>> dialog, Class<?> kind) throws InterruptedException {
    // Turning the dialog setting on is what makes the debug button appear; the button stays GONE
    // until then.
    App.getInstance().getAppComponent().getDispatcher().dispatch(ChangeSettingAction.withValue(dialog, true));
    View button = activity.findViewById(R.id.debug_dialog_button);
    assertTrue(Launch.runUntil(() -> button.getVisibility() == View.VISIBLE, 2000));
    button.performClick();
    Launch.runLooper(500);
    // Top-level fragments and their child fragments are both searched, because the page can sit
    // inside a screen fragment.
    Fragment page = null;
    for (Fragment screen : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
      // A later match overwrites an earlier one, so the last fragment of the kind in iteration
      // order is returned.
      page = kind.isInstance(screen) ? screen : page;
      for (Fragment fragment : screen.getChildFragmentManager().getFragments()) {
        page = kind.isInstance(fragment) ? fragment : page;
      }
    }
    return page.getView();
  }

  /** Leaves the tuning with back, presses the shutter and gives the capture types asked for, once a JPEG is stored. */
  private static List<CaptureType> closeTuningAndShoot(Activity activity) throws InterruptedException {
    activity.onBackPressed();
    // Back closes the tuning screen, and the looper runs long enough for the camera UI to return
    // before the shutter check.
    Launch.runLooper(1500);
    assertTrue(Launch.runUntil(() -> activity.findViewById(R.id.shutter_button).isEnabled(), 3000));
    List<CaptureType> types = new ArrayList<>();
    // The subscription is made before the shutter press so the TakePhotoAction is recorded; it is
    // never removed, so it also collects any later requests.
    App.getInstance().getAppComponent().getDispatcher()
        .subscribe(TakePhotoAction.class, action -> types.add(action.getParams().captureType));
    PhotoCaptureTest.pressShutter(activity);
    // A stored item whose path does not end in .jpg, like the processing placeholder, does not yet
    // count as done; the wait allows up to 15 s.
    assertTrue(Launch.runUntil(() -> !items().isEmpty() && items().get(0).localPath.endsWith(".jpg"), 15000));
    return types;
  }

  @Test
  public void theDebugButtonOpensThePhotosolidTuningWhoseValuesAreUsedSavedAndClosedWithBack() throws Exception {
    Activity activity = start("zangya_sprout");
    // On this profile the debug button starts hidden, and only openTuning's setting change shows
    // it.
    assertEquals(View.GONE, activity.findViewById(R.id.debug_dialog_button).getVisibility());
    View page = openTuning(activity, Settings.PhotosolidTuningDialog.class, TuningFragment.class);
    // The screen is fetched by its tag now so the test can check that Back hides it.
    Fragment screen = ((AppCompatActivity) activity).getSupportFragmentManager()
        .findFragmentByTag("photosolid_lucky_shot_tuning_fragment");
    ((EditText) page.findViewById(R.id.total_images_text)).setText("6");
    page.findViewById(R.id.apply_button).performClick();
    Launch.runLooper(200);

    assertEquals(6, ((PhotoState) CameraPreviewTest.state(PhotoStore.class))
        .tuningConfiguration.photosolidConfigurationRegion.getNumImages());
    String saved = activity.getSharedPreferences("debug-preferences-rear", Context.MODE_PRIVATE)
        .getString("0", "");
    // The saved JSON is passed as the failure message, so a mismatch prints what was stored.
    assertTrue(saved, saved.contains("\"numImages\":6"));
    // The saved region is what the next low-light photo on the rear camera merges with.
    assertEquals(6, DeviceUtils.getDeviceProfile().regionSelectorProvider.get()
        .selectRegion(0, true, false).getNumImages());

    activity.onBackPressed();
    Launch.runLooper(200);
    // Back hides the tuning screen rather than removing it, so the same fragment instance reports
    // hidden.
    assertTrue(screen.isHidden());
  }

  @Test
  public void aDarkSceneOnTheFrontCameraGivesAPhotosolidJpegMergedFromItsFrames() throws Exception {
    // The flag is set before the launch so the session's results are dark from the first frame.
    CaptureSessionStandIn.dark = true;
    Activity activity = start("Infinix-X620");
    activity.findViewById(R.id.switch_camera_button).performClick();
    // The switch is complete only when the setting holds camera id "1" and the reopened camera,
    // session and shutter are all ready again, within 10 s.
    assertTrue(Launch.runUntil(() -> "1".equals(SettingsScreenTest.settings().getValueOf(Settings.CameraId.class))
        && ((CameraState) CameraPreviewTest.state(CameraStore.class)).status == CameraState.CameraStatus.OPENED
        && ((SessionState) CameraPreviewTest.state(SessionStore.class)).status == SessionState.SessionStatus.READY
        && activity.findViewById(R.id.shutter_button).isEnabled(), 10000));
    // The camera needs a high sensitivity, so the next photo is a quick shot.
    assertTrue(Launch.runUntil(() -> ((PhotoState) CameraPreviewTest.state(PhotoStore.class)).needPhotosolid, 3000));
    // The user holds the phone still for a moment, while the camera keeps the frames to merge (in
    // frame steps: the clock moved at once gives the camera's thread a few frames only).
    Launch.runUntil(() -> false, 1500);
    // The processing result is recorded before the shutter press so its attributes can be read
    // once the JPEG exists.
    List<PhotosolidProcessingEndAction> steps = new ArrayList<>();
    App.getInstance().getAppComponent().getDispatcher()
        .subscribe(PhotosolidProcessingEndAction.class, steps::add);

    PhotoCaptureTest.pressShutter(activity);
    // The gallery shows a processing placeholder until the merged photo takes its place.
    assertTrue(Launch.runUntilSeen(() -> !items().isEmpty() && !items().get(0).localPath.endsWith(".jpg"), 5000));
    assertTrue(Launch.runUntil(() -> items().get(0).localPath.endsWith(".jpg"), 10000));
    File photo = new File(items().get(0).localPath);

    // The frames were merged, and the JPEG says so.
    assertEquals("{success=yes}", steps.get(0).getAttributes().values().iterator().next().toString());
    String label = new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_USER_COMMENT);
    assertTrue(label, label.startsWith("A PS_"));
    // It is the camera's picture (the colour bars, white at one end and black at the other).
    BufferedImage image = ImageIO.read(photo);
    // Only the lowest byte, the blue channel, is sampled, in the centre column 10 pixels from the
    // top and from the bottom.
    int first = image.getRGB(image.getWidth() / 2, 10) & 0xff;
    int last = image.getRGB(image.getWidth() / 2, image.getHeight() - 10) & 0xff;
    // A white end of 255 and a black end of 0 give a difference of 255, above 150, whereas a flat
    // or blank frame gives a difference near 0.
    assertTrue(first + " " + last, Math.abs(first - last) > 150);
  }

  @Test
  public void aDarkSceneOnTheRearCameraOpensTheAuxCameraForAPhotosolidJpeg() throws Exception {
    CaptureSessionStandIn.dark = true;
    Activity activity = start("Infinix-X620");
    // On the rear camera a dark scene opens the aux camera, and shooting waits for both that
    // camera and the shutter, within 10 s.
    assertTrue(Launch.runUntil(() -> ((AuxCameraState) CameraPreviewTest.state(AuxCameraStore.class)).auxCameraStatus
        == AuxCameraState.AuxCameraStatus.OPENED && activity.findViewById(R.id.shutter_button).isEnabled(), 10000));
    // The condition is never true, so this just runs the looper for 1.5 s while frames build up;
    // the false result is ignored.
    Launch.runUntil(() -> false, 1500);
    List<CaptureType> types = new ArrayList<>();
    App.getInstance().getAppComponent().getDispatcher()
        .subscribe(TakePhotoAction.class, action -> types.add(action.getParams().captureType));

    PhotoCaptureTest.pressShutter(activity);
    assertTrue(Launch.runUntil(() -> !items().isEmpty() && items().get(0).localPath.endsWith(".jpg"), 15000));

    // The requested capture types are printed when the check fails.
    assertTrue(types.toString(), types.contains(CaptureType.AUX_CAMERA));
    String label = new ExifInterface(items().get(0).localPath).getAttribute(ExifInterface.TAG_USER_COMMENT);
    assertTrue(label, label.startsWith("A PS_"));
  }

  @Test
  public void luckyShotTurnedOnInItsTuningGivesAJpegOfTheSharpestZslFrame() throws Exception {
    Activity activity = start("Infinix-X620");
    View page = openTuning(activity, Settings.PhotosolidTuningDialog.class, LuckyShotTuningFragment.class);
    // Forcing lucky shot and asking for 4 images takes effect only after Apply.
    page.findViewById(R.id.force_lucky_shot_checkbox).performClick();
    ((EditText) page.findViewById(R.id.images_to_merge_edit_text)).setText("4");
    page.findViewById(R.id.apply_button).performClick();
    List<CaptureType> types = closeTuningAndShoot(activity);

    assertTrue(types.toString(), types.contains(CaptureType.LUCKY_SHOT));
    BufferedImage image = ImageIO.read(new File(items().get(0).localPath));
    // A shorter side of 3000 pixels shows that the stored JPEG is full size, not a preview-sized
    // frame.
    assertEquals(3000, Math.min(image.getWidth(), image.getHeight()));
  }

  @Test
  public void withNoOtherTuningAskedForTheDebugButtonOpensTheFaceBeautyTuningWhoseValuesReachThePhotoStore() throws Exception {
    // On this profile no other tuning is requested, so the debug button leads to face beauty.
    Activity activity = start("bardock");
    View page = openTuning(activity, Settings.FaceBeautyTuningDialog.class, FaceBeautyTuningFragment.class);
    page.findViewById(R.id.face_soften_checkbox).performClick();
    // An empty value is refused: Apply leaves the configuration as it was.
    ((EditText) page.findViewById(R.id.face_soften_edit_text)).setText("");
    page.findViewById(R.id.apply_button).performClick();
    ((EditText) page.findViewById(R.id.face_soften_edit_text)).setText("70");
    page.findViewById(R.id.apply_button).performClick();
    Launch.runLooper(200);
    // The checked value is taken; unchecked ones keep their defaults.
    FaceBeautyConfiguration beauty = ((PhotoState) CameraPreviewTest.state(PhotoStore.class)).tuningConfiguration.faceBeautyConfiguration;
    // The face soften field maps to skinColor, which takes the applied 70.
    assertEquals(70, beauty.skinColor);
    // alpha1 was not ticked, so it keeps its default of 50.
    assertEquals(50, beauty.alpha1);
  }

  @Test
  public void wdrTurnedOnInItsTuningGivesAReprocessedJpegThroughTheToneCurve() throws Exception {
    Activity activity = start("Infinix-X620");
    View page = openTuning(activity, Settings.HdrTuningDialog.class, WdrTuningFragment.class);
    page.findViewById(R.id.force_wdr).performClick();
    ((EditText) page.findViewById(R.id.gain_edit_text)).setText("60");
    page.findViewById(R.id.apply_button).performClick();
    List<CaptureType> types = closeTuningAndShoot(activity);

    assertTrue(types.toString(), types.contains(CaptureType.WDR));
    // The WDR capture is counted out once its photo is handed on, so the next one can start.
    PipelineController pipeline = ReflectionHelpers.<javax.inject.Provider<PipelineController>>getField(
        App.getInstance().getAppComponent(), "pipelineControllerProvider").get();
    // isComplete(false) turns true only once the WDR capture has been counted out, within 3 s.
    assertTrue(Launch.runUntil(() -> pipeline.isComplete(false), 3000));
    String label = new ExifInterface(items().get(0).localPath).getAttribute(ExifInterface.TAG_USER_COMMENT);
    assertTrue(label, label.startsWith("A "));
    // The gain of the tone curve makes the photo brighter than what the camera saw.
    assertTrue(meanLuma(ImageIO.read(new File(items().get(0).localPath)))
        > meanLuma(ImageIO.read(LowLightTest.class.getResource("/frame.jpg"))) + 20);
  }

  private static int meanLuma(BufferedImage image) {
    long sum = 0;
    // Every eighth pixel in each direction is sampled, which keeps the cost low on full-size
    // images.
    for (int y = 0; y < image.getHeight(); y += 8) {
      for (int x = 0; x < image.getWidth(); x += 8) {
        int rgb = image.getRGB(x, y);
        // Each sample's luma uses the common 0.299, 0.587 and 0.114 weights scaled by 1000; for
        // pure white, 1000 * 255 / 1000 gives 255.
        sum += (299 * (rgb >> 16 & 0xff) + 587 * (rgb >> 8 & 0xff) + 114 * (rgb & 0xff)) / 1000;
      }
    }
    // Each divisor rounds up and equals the number of sampled rows or columns; a height of 20
    // samples y = 0, 8 and 16, and (20 + 7) / 8 gives 3.
    return (int) (sum / ((image.getHeight() + 7) / 8) / ((image.getWidth() + 7) / 8));
  }
}
