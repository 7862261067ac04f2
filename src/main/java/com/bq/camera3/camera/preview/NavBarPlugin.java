/*
 * Manages the window layout on devices whose current camera reports an 18:9 display. It switches
 * between drawing under the system bars (FLAG_LAYOUT_NO_LIMITS) and normal layout, and shows or
 * hides a black fake navigation bar. onCreate sizes that bar to the system navigation bar height,
 * then subscribes to camera mode and camera id changes. onResume re-applies the layout. Every
 * update reads the current mode and the per-camera format setting from the settings store.
 */
package com.bq.camera3.camera.preview;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.WindowManager;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.misc.GestureNavigationSettings;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.SimpleSetting;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SimplePlugin;

/**
 * Plugin that switches between full screen layout and a fake navigation bar depending on the camera mode and format.
 */

public class NavBarPlugin extends SimplePlugin {
  private final Activity activity;
  private final SettingsStore settingsStore;
  private final CameraStore cameraStore;
  private final RootViewControllerPlugin rootViewControllerPlugin;

  /**
   * Stays null when onCreate returns early; every method that touches it runs only after it has
   * been set.
   */
  private View fakeNavBar;

  public NavBarPlugin(Activity activity,
                      SettingsStore settingsStore,
                      CameraStore cameraStore,
                      RootViewControllerPlugin rootViewControllerPlugin) {
    this.activity = activity;
    this.settingsStore = settingsStore;
    this.cameraStore = cameraStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  @Override
  public PluginProperties getProperties() {
    return PluginProperties.FULL;
  }

  @Override
  public void onCreate(Activity activity, Bundle savedInstanceState) {
    super.onCreate(activity, savedInstanceState);

    // Capabilities are looked up by the current camera id, so they must already be loaded; without
    // an 18:9 display the plugin does nothing and subscribes to nothing.
    if (cameraStore.state().capabilities.isEmpty() ||
        !cameraStore.state().capabilities.get(settingsStore.getValueOf(Settings.CameraId.class)).isEighteenNineDisplay()) {
      return;
    }

    fakeNavBar = rootViewControllerPlugin.getFakeNavBar();
    setNavigationBarHeight();

    // Update the nav bar when the camera mode or the camera id changes
    track(settingsStore.flowable()
        .map(state -> state.getValueOf(Settings.CameraMode.class))
        .distinctUntilChanged()
        // Skip until the camera capabilities are loaded
        .filter(mode -> !cameraStore.state().capabilities.isEmpty())
        .subscribe(mode -> updateNavBarForCurrentCamera())
    );
    // A camera id change matters only in non-panorama photo modes, because there the rear and
    // front cameras keep separate format settings.
    track(settingsStore.flowable()
        .map(state -> state.getValueOf(Settings.CameraId.class))
        .distinctUntilChanged()
        // Only in photo modes other than panorama
        .filter(cameraId -> settingsStore.getValueOf(Settings.CameraMode.class).isNonPanoramaPhoto()
        )
        .subscribe(cameraId -> updateNavBarForCurrentCamera()));
  }

  @Override
  public void onResume() {
    super.onResume();

    // Repeats the onCreate check and also skips when onCreate left fakeNavBar null, so it is never
    // touched while it is null.
    if (fakeNavBar == null || cameraStore.state().capabilities.isEmpty() ||
        !cameraStore.state().capabilities.get(settingsStore.getValueOf(Settings.CameraId.class)).isEighteenNineDisplay()) {
      return;
    }

    updateNavBarForCurrentCamera();
  }

  private void updateNavBarForCurrentCamera() {
    // Camera id "0" selects the rear format setting; any other id selects the front one.
    if (settingsStore.match(Settings.CameraId.class, "0")) {
      updateNavBar(Settings.CameraFormatRear.class);
    } else {
      updateNavBar(Settings.CameraFormatFront.class);
    }
  }

  private void updateNavBar(Class<? extends SimpleSetting<PhotoSettingsValues.CameraFormatValues>> cameraFormatSetting) {
    CameraMode cameraMode = settingsStore.getValueOf(Settings.CameraMode.class);
    // Because && binds tighter than ||, panorama always goes full screen whatever the format. For
    // example, a non-panorama photo mode with format EIGHTEEN_NINE goes full screen, while the
    // same mode with another format takes the else branch.
    if (cameraMode.isNonPanoramaPhoto()
        && settingsStore.match(cameraFormatSetting, PhotoSettingsValues.CameraFormatValues.EIGHTEEN_NINE)
        || settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA)) {
      activateFullScreenMode();
      makeFakeNavBarVisible();
    } else {
      deactivateFullScreenMode();
      // Outside full screen, the fake bar still stays visible while gesture navigation is enabled,
      // and it is removed (GONE) otherwise.
      if (GestureNavigationSettings.isGestureNavigationEnabled(activity.getContentResolver())) {
        makeFakeNavBarVisible();
      } else {
        makeFakeNavBarInvisible();
      }
    }
  }

  private void activateFullScreenMode() {
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
  }

  private void makeFakeNavBarVisible() {
    fakeNavBar.setVisibility(View.VISIBLE);
    // A solid black fill keeps the bar opaque over the preview.
    fakeNavBar.setBackgroundColor(activity.getResources().getColor(android.R.color.black, null));
  }

  private void deactivateFullScreenMode() {
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
  }

  private void makeFakeNavBarInvisible() {
    fakeNavBar.setVisibility(View.GONE);
  }

  private void setNavigationBarHeight() {
    ConstraintLayout.LayoutParams fakeNavBarLayoutParams = (ConstraintLayout.LayoutParams) fakeNavBar.getLayoutParams();
    fakeNavBar.setLayoutParams(fakeNavBarLayoutParams);

    Resources res = activity.getResources();
    // Reads the platform's own navigation bar dimension. getIdentifier returns 0 when the resource
    // is missing, and the bar then collapses to height 0.
    int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      fakeNavBarLayoutParams.height = res.getDimensionPixelSize(resourceId);
    } else {
      fakeNavBarLayoutParams.height = 0;
    }
    // The height is changed on the params object, so setting them again makes the view apply the
    // new size.
    fakeNavBar.setLayoutParams(fakeNavBarLayoutParams);
  }

  /**
   * Exposes the plugin through its Plugin type.
   */
  public abstract static class NavBarBindings {

    /**
     * Lets the plugin be collected under its Plugin type.
     */
    static Plugin providePlugin(NavBarPlugin plugin) {
      return plugin;
    }

  }

}
