package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoState;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.tuning.TuningFragment;
import com.bq.camera3.util.DeviceUtils;
import com.infinix.bqcamera.R;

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
 * J12 photosolid low light, J13 WDR and lucky shot, J52 tuning screens, on a profile with the
 * photosolid tuning.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LowLightTest {

  private ActivityController<Activity> controller;

  private Activity start(String device) throws Exception {
    ShadowBuild.setDevice(device);
    controller = Launch.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), true);
    assertTrue(Launch.runUntil(() -> ((SessionState) CameraPreviewTest.state(SessionStore.class)).status
        == SessionState.SessionStatus.READY, 5000));
    return controller.get();
  }

  @After
  public void leave() {
    controller.pause().stop().destroy();
    ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedDeviceProfile", null);
  }

  @Test
  public void theDebugButtonOpensThePhotosolidTuningWhoseValuesAreUsedSavedAndClosedWithBack() throws Exception {
    Activity activity = start("zangya_sprout");
    View button = activity.findViewById(R.id.debug_dialog_button);
    assertEquals(View.GONE, button.getVisibility());
    App.getInstance().getAppComponent().getDispatcher()
        .dispatch(ChangeSettingAction.withValue(Settings.PhotosolidTuningDialog.class, true));
    assertTrue(Launch.runUntil(() -> button.getVisibility() == View.VISIBLE, 2000));

    button.performClick();
    Launch.runLooper(500);
    Fragment screen = ((AppCompatActivity) activity).getSupportFragmentManager()
        .findFragmentByTag("photosolid_lucky_shot_tuning_fragment");
    Fragment page = null;
    for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
      page = fragment instanceof TuningFragment ? fragment : page;
    }
    ((EditText) page.getView().findViewById(R.id.total_images_text)).setText("6");
    page.getView().findViewById(R.id.apply_button).performClick();
    Launch.runLooper(200);

    assertEquals(6, ((PhotoState) CameraPreviewTest.state(PhotoStore.class))
        .tuningConfiguration.photosolidConfigurationRegion.getNumImages());
    String saved = activity.getSharedPreferences("debug-preferences-rear", Context.MODE_PRIVATE)
        .getString("0", "");
    assertTrue(saved, saved.contains("\"numImages\":6"));
    // The saved region is what the next low-light photo on the rear camera merges with.
    assertEquals(6, DeviceUtils.getDeviceProfile().regionSelectorProvider.get()
        .selectRegion(0, true, false).getNumImages());

    activity.onBackPressed();
    Launch.runLooper(200);
    assertTrue(screen.isHidden());
  }
}
