/*
 * Drives the launcher activity through one photo with microvideo on and checks the stored file. An
 * AVC encoder is registered with Robolectric's codec and the build's device name is set. The
 * activity is launched and the Microvideo setting changed through the app's dispatcher before a
 * tap on the shutter. The test then waits for a new MVIMG file and checks that it is a JPEG with
 * an MPEG-4 file appended at the offset its XMP gives.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues.MicrovideoValues;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.zip.Deflater;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/**
 * Microvideo, from the start.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MicrovideoTest {

  private ActivityController<Activity> controller;

  @After
  public void leave() {
    controller.pause().stop().destroy();
    // Clears DeviceUtils' cached profile so the next test reads the device it sets, not this one.
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }

  private static File[] microvideos() {
    // Only names starting with MVIMG count. A missing folder gives null from listFiles, which
    // becomes an empty array, so counting still works.
    File[] files = StorageStore.INTERNAL_CAMERA_FOLDER.listFiles((dir, name) -> name.startsWith("MVIMG"));
    return files != null ? files : new File[0];
  }

  @Test
  public void theShutterWithMicrovideoOnStoresThePhotoWithItsVideo() throws Exception {
    // The phone's H.264 encoder takes YUV 4:2:0 frames up to 1280x960 and compresses each to one sample.
    int frame = 1280 * 960 * 3 / 2;
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
        new ShadowMediaCodec.CodecConfig(frame, frame, (in, out) -> {
          // Each input buffer is deflated into one output sample of at most the input's length.
          // The bytes are not a decodable stream; the test checks only the container around them.
          byte[] raw = new byte[in.remaining()];
          in.get(raw);
          Deflater deflater = new Deflater();
          deflater.setInput(raw);
          deflater.finish();
          byte[] packed = new byte[raw.length];
          out.put(packed, 0, deflater.deflate(packed));
          deflater.end();
        }));
    ShadowBuild.setDevice("zangya_sprout");
    controller = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
    Activity activity = controller.get();
    View shutter = activity.findViewById(R.id.shutter_button);
    // Waits, for up to 3000 ms, until the shutter is enabled before changing settings.
    assertTrue(Launch.runUntil(shutter::isEnabled, 3000));
    App.getInstance().getAppComponent().getDispatcher().dispatch(
        ChangeSettingAction.withValue(Settings.Microvideo.class, MicrovideoValues.ON));
    // Gives the setting change 1000 ms to take effect before the shot.
    Launch.runLooper(1000);
    // Counts earlier microvideos so the wait ends when one more appears.
    int before = microvideos().length;
    long now = SystemClock.uptimeMillis();
    // A down and an up at the same point and time make a tap on the shutter.
    shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    assertTrue(Launch.runUntil(() -> microvideos().length > before, 15000));

    File microvideo = microvideos()[before];
    assertTrue(microvideo.getName(), microvideo.getName().matches("MVIMG_\\d{8}_\\d{6}_\\d{3}\\.jpg"));
    byte[] bytes = Files.readAllBytes(microvideo.toPath());
    assertEquals((byte) 0xFF, bytes[0]);
    assertEquals((byte) 0xD8, bytes[1]);
    // The XMP names the microvideo and its offset from the end; the MPEG-4 file starts there.
    String text = new String(bytes, StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("GCamera:MicroVideo=\"1\""));
    Matcher offset = Pattern.compile("GCamera:MicroVideoOffset=\"(\\d+)\"").matcher(text);
    assertTrue(offset.find());
    // The offset counts bytes from the end of the file. The byte before the video must be the
    // JPEG's closing 0xD9, and the ftyp type sits four bytes into the video, after its size field.
    int video = bytes.length - Integer.parseInt(offset.group(1));
    assertEquals((byte) 0xD9, bytes[video - 1]);
    assertEquals("ftyp", text.substring(video + 4, video + 8));
  }
}
