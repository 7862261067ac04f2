/*
 * Covers how the app answers the user's replies to its permission request at launch. answer()
 * plays the part of the system dialog: it takes the activity's last request, checks that the
 * camera is among its permissions, fills one result per permission, grants them on the application
 * when the reply is yes, delivers the results to the activity and runs the looper so the stores
 * react. Whether a refusal leads to a toast or to the app settings screen depends on the rationale
 * flag set on the package manager's shadow. The last test instead grants the core permissions
 * ahead of the start and replies by hand to a location request. Stores are read from the app
 * component's map, keyed by their class.
 */
package com.bq.camera3.camera.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.bq.camera3.Launch;
import com.bq.camera3.camera.app.App;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.infinix.bqcamera.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The first start without the runtime permissions: the app asks for them through the activity and
 * the user answers the system dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchPermissionsTest {

  /**
   * The same intent a launcher sends, so the start is a normal one.
   */
  private static Intent launcherIntent() {
    return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
  }

  /** The permissions the app asked for, answered with the given result for each of them. */
  private static void answer(Activity activity, int result) {
    // Only the last request is answered; earlier ones are ignored.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertNotNull("the app asked for no permission", request);
    assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
    // One result per requested permission, so the two arrays line up by index.
    int[] results = new int[request.requestedPermissions.length];
    Arrays.fill(results, result);
    if (result == PackageManager.PERMISSION_GRANTED) {
      // Granting on the application's shadow makes the app's later permission checks agree with
      // the results passed below.
      shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
    }
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    // Lets the actions caused by the results reach the stores before the test checks them.
    Launch.runLooper(200);
  }

  private static <T> T store(Class<T> type) {
    // Stores are looked up by class in the app component's map and cast to that class.
    return type.cast(App.getInstance().getAppComponent().getStores().get(type));
  }

  @Test
  public void refusedPermissionsShowTheMessageAndFinish() throws Exception {
    ActivityController<Activity> controller = Launch.start(launcherIntent(), false);
    Activity activity = controller.get();
    // Until the permissions are answered, the camera store does not allow opening the camera.
    Launch.runLooper(200);
    assertFalse(store(CameraStore.class).state().canOpenCamera);

    // A first refusal: the system would still ask again, so the app explains with a toast.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
    answer(activity, PackageManager.PERMISSION_DENIED);

    // The app's toast uses its own layout, so its text is read from the toast_text view.
    Toast toast = ShadowToast.getLatestToast();
    assertNotNull(toast);
    TextView text = toast.getView().findViewById(R.id.toast_text);
    assertEquals(activity.getString(R.string.missing_required_permission), text.getText().toString());
    // The activity finishes after the refusal.
    assertTrue(activity.isFinishing());
    assertFalse(store(CameraStore.class).state().canOpenCamera);
  }

  @Test
  public void permissionsRefusedForGoodSendTheUserToTheAppSettings() throws Exception {
    ActivityController<Activity> controller = Launch.start(launcherIntent(), false);
    Activity activity = controller.get();
    // "Don't ask again": the system gives no rationale, so only the settings screen can help.
    answer(activity, PackageManager.PERMISSION_DENIED);

    // The next started activity is the app's system details screen.
    Intent settings = shadowOf(activity).getNextStartedActivity();
    assertNotNull(settings);
    assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    // The data is a package: URI naming this app.
    assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void grantingAtThePromptLaunchesTheCamera() throws Exception {
    ActivityController<Activity> controller = Launch.start(launcherIntent(), false);
    Activity activity = controller.get();
    // With every permission granted, the activity carries on with the launch.
    answer(activity, PackageManager.PERMISSION_GRANTED);

    // The second ActivityLaunchedAction, with the permissions, reached the stores.
    CameraStore cameraStore = store(CameraStore.class);
    assertTrue(cameraStore.state().canOpenCamera);
    // The capabilities map holds two entries once the granted launch has reached the camera store.
    assertEquals(2, cameraStore.state().capabilities.size());
    // Storage permission was granted too, so media can be saved.
    assertTrue(store(StorageStore.class).state().canSaveMedia);
    assertFalse(activity.isFinishing());
  }

  @Test
  public void refusedLocationTurnsTheLocationSettingOff() throws Exception {
    // The camera, storage and microphone were granted on an earlier start; location never was.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    ActivityController<Activity> controller = Launch.start(launcherIntent(), false);
    Activity activity = controller.get();
    Launch.runLooper(500);
    // Turning location on leads the app to ask for the location permission.
    App.getInstance().getAppComponent().getDispatcher().dispatch(
        ChangeSettingAction.withValue(com.bq.camera3.camera.settings.Settings.Location.class, true));
    Launch.runLooper(500);

    // Once the camera is open the app asks for the location, and the user refuses.
    ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertNotNull(request);
    assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
    // The reply is built here rather than through answer(), which requires the camera among the
    // requested permissions, while this request is for location.
    int[] results = new int[request.requestedPermissions.length];
    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    Launch.runLooper(200);

    // The refusal turns the location setting back off.
    assertFalse(store(SettingsStore.class).getValueOf(com.bq.camera3.camera.settings.Settings.Location.class));
    // Unlike a camera refusal, a location refusal leaves the activity running.
    assertFalse(activity.isFinishing());
  }
}
