/*
 * Switches to the front camera, turns on the grid, the selfie indicator and mirror mode through
 * the settings screen, and checks each effect. The grid is drawn on a recording canvas and its
 * lines are counted and placed. The selfie indicator is checked through the preview renderer's
 * overlay flag. Mirroring is checked by comparing colours of the captured photo with a
 * four-quadrant scene.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.Settings;
import com.infinix.bqcamera.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * On the front camera, the grid, selfie indicator and mirror mode chosen in the settings
 * screen draw the rule of thirds over the preview, dim the preview and mirror the photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewOptionsTest {

  @Test
  public void gridSelfieIndicatorAndMirrorModeOnTheFrontCamera() throws Exception {
    Activity activity = CameraPreviewTest.launch().get();
    // Switching cameras is asynchronous; the wait requires camera id "1", an opened camera, a
    // ready session and an enabled shutter, all within 5000 ms.
    activity.findViewById(R.id.switch_camera_button).performClick();
    assertTrue(Launch.runUntil(() -> "1".equals(SettingsScreenTest.settings().getValueOf(Settings.CameraId.class))
        && ((CameraState) CameraPreviewTest.state(CameraStore.class)).status == CameraState.CameraStatus.OPENED
        && ((SessionState) CameraPreviewTest.state(SessionStore.class)).status == SessionState.SessionStatus.READY
        && activity.findViewById(R.id.shutter_button).isEnabled(), 5000));

    SettingsScreenTest.openSettings(activity);
    SettingsScreenTest.tap(activity, activity.getString(R.string.settings_pref_grid_title));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    // Picks the first entry of the grid dialog, then confirms it with the positive button.
    shadowOf(dialog).clickOnItem(0);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Running the looper lets the dialog's choice be handled before the next preference is tapped.
    Launch.runLooper(100);
    SettingsScreenTest.tap(activity, activity.getString(R.string.settings_pref_selfieindicator_title));
    SettingsScreenTest.tap(activity, activity.getString(R.string.settings_pref_mirror_mode));
    // Leaving the settings screen, then giving the looper 500 ms, lets the preview apply the new
    // options.
    activity.onBackPressed();
    Launch.runLooper(500);

    // The rule of thirds: two vertical and two horizontal lines over the preview.
    View grid = activity.findViewById(R.id.preview_grid_view);
    assertEquals(View.VISIBLE, grid.getVisibility());
    // A 300 × 600 canvas, with the grid measured to exactly that size.
    Canvas canvas = new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
    grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    grid.draw(canvas);
    ShadowCanvas drawn = shadowOf(canvas);
    assertEquals(4, drawn.getLinePaintHistoryCount());
    // The first vertical line sits at one third of 300, which is 100. The fourth line, the second
    // horizontal one, starts at two thirds of 600, which is 400.
    assertEquals(100f, drawn.getDrawnLine(0).startX, 0.5f);
    assertEquals(400f, drawn.getDrawnLine(3).startY, 0.5f);

    // The selfie indicator dims the front camera's preview.
    Object renderer = ReflectionHelpers.getField(activity.findViewById(R.id.preview_texture), "renderer");
    // The renderer's private overlayEnabled flag turns true when the indicator dims the preview.
    assertTrue(Launch.runUntil(() -> ReflectionHelpers.<Boolean>getField(renderer, "overlayEnabled"), 2000));

    // The front photo, turned upright by the camera (270 degrees clockwise), is mirrored left-right:
    // the scene's right half stands at its top, its bottom right quadrant at the left, as EXIF shows it.
    try {
      BufferedImage scene = MultiFramePhotoTest.quadrants();
      File photo = PhotoCaptureTest.takePhoto(activity);
      BufferedImage image = ImageIO.read(photo);
      // ORIENTATION_NORMAL means the pixels themselves were turned upright, so the quadrant
      // sampling below needs no EXIF rotation.
      assertEquals(ExifInterface.ORIENTATION_NORMAL,
          new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
      // Each quarter point of the photo is compared with the scene point the mirrored, turned
      // image should carry there.
      MultiFramePhotoTest.assertColour("top left", scene.getRGB(300, 225), image.getRGB(image.getWidth() / 4, image.getHeight() / 4));
      MultiFramePhotoTest.assertColour("top right", scene.getRGB(300, 75), image.getRGB(image.getWidth() * 3 / 4, image.getHeight() / 4));
    } finally {
      // The finally block calls cameraSees(null) even when an assertion above fails.
      ExternalIntentsTest.cameraSees(null);
    }
  }
}
