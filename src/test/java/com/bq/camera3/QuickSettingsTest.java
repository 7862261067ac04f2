/*
 * Checks the quick settings bar in photo and video modes. It opens an item's sub-options bar and
 * clicks a value by position or by selection state. It then verifies that the value reached the
 * settings store, the item's icon, and the last capture request recorded by the session's
 * CaptureSessionStandIn shadow. Items are found by their view tags inside the bar.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsState;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.infinix.bqcamera.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

/**
 * The quick settings bar shows the photo mode's items; a click on one opens its sub-options,
 * and a choice there is stored, shown on the icon and applied to the repeating request.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingsTest {

  /**
   * Looks only inside the quick settings bar, so a tag used elsewhere in the layout is not
   * matched.
   */
  static View item(Activity activity, String tag) {
    return ((ViewGroup) activity.findViewById(R.id.quick_settings_bar)).findViewWithTag(tag);
  }

  @Test
  public void flashChosenInTheSubOptionsIsStoredShownAndApplied() throws Exception {
    Activity activity = PhotoCaptureTest.start();
    for (String tag : new String[] {"HdrQuickSetting", "TimerQuickSetting", "SettingsButtonQuickSetting"}) {
      // The tag is used as the message, so a failure names the item.
      assertEquals(tag, View.VISIBLE, item(activity, tag).getVisibility());
    }
    View flash = item(activity, "FlashQuickSetting");
    assertEquals(View.VISIBLE, flash.getVisibility());

    flash.performClick();
    Launch.runLooper(500);
    ViewGroup subOptions = activity.findViewById(R.id.quick_settings_sub_options_bar);
    assertEquals(View.VISIBLE, subOptions.getVisibility());
    // The main option, then AUTO, ALWAYS_ON and OFF as the lens offers them.
    assertEquals(4, subOptions.getChildCount());
    subOptions.getChildAt(2).performClick();
    Launch.runLooper(500);

    assertEquals(PhotoSettingsValues.FlashValues.ALWAYS_ON,
        ((SettingsState) CameraPreviewTest.state(SettingsStore.class)).getValueOf(Settings.Flash.class));
    // The icon must now be created from the flash-on drawable.
    assertEquals(R.drawable.ic_flash_on, shadowOf(((ImageView) flash).getDrawable()).getCreatedFromResId());
    // The session's shadow records each request it is given; the last one is the current repeating
    // request.
    CaptureSessionStandIn session = Shadow.extract(((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession);
    assertTrue(Launch.runUntil(() -> {
      List<CaptureRequest> requests = session.requests();
      // Polling lets the session's resubmitted request arrive before the AE mode is compared.
      return requests.get(requests.size() - 1).get(CaptureRequest.CONTROL_AE_MODE)
          == CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH;
    }, 2000));
  }

  @Test
  public void theVideoModeShowsItsItemsAndTheTorchChosenThereLightsTheRequest() throws Exception {
    Activity activity = PhotoCaptureTest.start();
    activity.findViewById(R.id.switch_input_type_video_button).performClick();
    // The switch to video is asynchronous; the torch item being shown confirms that the video bar
    // has been built.
    assertTrue(Launch.runUntil(() -> ((SessionState) CameraPreviewTest.state(SessionStore.class)).status
        == SessionState.SessionStatus.READY && item(activity, "TorchQuickSetting").isShown(), 5000));
    for (String tag : new String[] {"MicrophoneQuickSetting", "VideoFpsQuickSetting"}) {
      assertEquals(tag, View.VISIBLE, item(activity, tag).getVisibility());
    }
    // Flash is gone in video mode, where the torch item is offered instead.
    assertEquals(View.GONE, item(activity, "FlashQuickSetting").getVisibility());

    item(activity, "TorchQuickSetting").performClick();
    Launch.runLooper(500);
    ViewGroup subOptions = activity.findViewById(R.id.quick_settings_sub_options_bar);
    // The main option, then each value the lens offers: the one not chosen yet turns the torch on.
    for (int i = 1; i < subOptions.getChildCount(); i++) {
      if (!subOptions.getChildAt(i).isSelected()) {
        subOptions.getChildAt(i).performClick();
        break;
      }
    }
    Launch.runLooper(500);
    assertEquals(VideoSettingsValues.VideoTorchValues.ON,
        ((SettingsState) CameraPreviewTest.state(SettingsStore.class)).getValueOf(Settings.VideoTorch.class));
    CaptureSessionStandIn session = Shadow.extract(((SessionState) CameraPreviewTest.state(SessionStore.class)).captureSession);
    assertTrue(Launch.runUntil(() -> {
      List<CaptureRequest> requests = session.requests();
      // The torch setting must reach the newest request as FLASH_MODE_TORCH within 2000 ms.
      return requests.get(requests.size() - 1).get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH;
    }, 2000));
  }
}
