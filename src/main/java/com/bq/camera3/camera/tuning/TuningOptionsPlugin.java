/*
 * Adds a debug button that opens one of three tuning screens, chosen from settings: HDR/WDR,
 * Photosolid plus lucky shot, or face beauty. The back key hides them again. onCreate wires the
 * button and sets its visibility from the photo store's tuning-mode flag each time the settings
 * stream emits. Each screen is a support fragment placed in R.id.fragment_container and found
 * again by a fixed tag, so showing reuses an existing fragment and back press hides it rather than
 * removing it. The activity must be an AppCompatActivity, since every fragment operation casts to
 * it.
 */
package com.bq.camera3.camera.tuning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.PluginProperties;
import com.bq.camera3.common.SharedEvent;
import com.bq.camera3.common.SimplePlugin;
import com.infinix.bqcamera.R;

public class TuningOptionsPlugin extends SimplePlugin {

  private final PhotoStore photoStore;

  private final SessionStore sessionStore;

  private final SettingsStore settingsStore;

  private final RootViewControllerPlugin rootViewControllerPlugin;

  private Button debugDialogButton;

  private TextView photosolidTextView;

  /**
   * Constructor only called from Dagger.
   *
   */
  TuningOptionsPlugin(PhotoStore photoStore, SessionStore sessionStore, SettingsStore settingsStore,
                      RootViewControllerPlugin rootViewControllerPlugin) {
    this.photoStore = photoStore;
    this.sessionStore = sessionStore;
    this.settingsStore = settingsStore;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  @Override public PluginProperties getProperties() {
    return PluginProperties.FULL;
  }

  @Override
  public void onCreate(Activity activity, Bundle bundle) {
    super.onCreate(activity, bundle);
    // The root view controller must return a non-null button here, or the next line throws.
    debugDialogButton = rootViewControllerPlugin.getDebugDialogButton();
    debugDialogButton.setOnClickListener(view -> showTuningFragment());
    // Any settings emission re-reads photoStore.isTuningModeActive(); the emitted settings state
    // itself is ignored. distinctUntilChanged skips visibility updates when the flag has not
    // changed. When the mode is inactive the button is set to GONE, so it takes no layout space.
    track(settingsStore.flowable()
          .map(state -> photoStore.isTuningModeActive())
          .distinctUntilChanged()
          .subscribe(active -> debugDialogButton.setVisibility(active ? View.VISIBLE : View.GONE)));
    photosolidTextView = rootViewControllerPlugin.getPhotoSolidTextView();
  }

  @SuppressLint("InflateParams")
  private void showTuningFragment() {
    // The container is made visible and fully opaque before a fragment is added to it or shown in
    // it.
    View view = activity.findViewById(R.id.fragment_container);
    view.setVisibility(View.VISIBLE);
    view.setAlpha(1.0f);
    // HDR is checked first, so when both dialog settings are on, the HDR screen wins; face beauty
    // is shown when neither is on.
    if (settingsStore.getValueOf(Settings.HdrTuningDialog.class)) {
      showHdrTuningFragment();
    } else if (settingsStore.getValueOf(Settings.PhotosolidTuningDialog.class)) {
      showPhotosolidAndLuckyShotTuningFragment();
    } else {
      showFaceBeautyTuningFragment();
    }
  }

  /**
   * Looks up the fragment by tag. The first time, it is added with that tag and pushed onto the
   * back stack; later calls only show the same instance, which onBackPressed may have hidden. The
   * tag must match the one searched in onBackPressed.
   */
  private void showPhotosolidAndLuckyShotTuningFragment() {
    android.support.v4.app.Fragment photosolidTuningFragment =
          ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager()
          .findFragmentByTag("photosolid_lucky_shot_tuning_fragment");
    if (photosolidTuningFragment == null) {
      ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, new PhotosolidTuningFragment(),
                  "photosolid_lucky_shot_tuning_fragment")
            .addToBackStack(null)
            .commit();
    } else {
      ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
            .show(photosolidTuningFragment)
            .commit();
    }
  }

  /**
   * Same add-or-show pattern as the Photosolid screen, keyed by the face beauty tag.
   */
  private void showFaceBeautyTuningFragment() {
    android.support.v4.app.Fragment faceBeautyTuningFragment =
          ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager()
          .findFragmentByTag("face_beauty_fragment");
    if (faceBeautyTuningFragment == null) {
      ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, new FaceBeautyTuningFragment(), "face_beauty_fragment")
            .addToBackStack(null)
            .commit();
    } else {
      ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
            .show(faceBeautyTuningFragment)
            .commit();
    }
  }

  /**
   * Same add-or-show pattern, keyed by the HDR/WDR tag.
   */
  private void showHdrTuningFragment() {
    android.support.v4.app.Fragment hdrWdrTuningFragment =
          ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager()
          .findFragmentByTag("hdr_wdr_tuning_fragment");
    if (hdrWdrTuningFragment == null) {
      ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
            .add(R.id.fragment_container, new HdrWdrTuningFragment(),
                  "hdr_wdr_tuning_fragment")
            .addToBackStack(null)
            .commit();
    } else {
      ((android.support.v7.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction()
            .show(hdrWdrTuningFragment)
            .commit();
    }
  }

  @Override
  public void onBackPressed(SharedEvent<Void> event) {
    super.onBackPressed(event);
    // Acts only if the event is still unconsumed after super.onBackPressed and the plugin still
    // has an activity.
    if (!event.isConsumed() && activity != null) {
      android.support.v4.app.FragmentManager fragmentManager =
            ((android.support.v7.app.AppCompatActivity) activity)
            .getSupportFragmentManager();
      android.support.v4.app.Fragment photosolidFragment =
            fragmentManager.findFragmentByTag("photosolid_lucky_shot_tuning_fragment");
      android.support.v4.app.Fragment faceBeautyFragment =
            fragmentManager.findFragmentByTag("face_beauty_fragment");
      android.support.v4.app.Fragment wdrFragment =
            fragmentManager.findFragmentByTag("hdr_wdr_tuning_fragment");
      // Checks the three tags in a fixed order and hides only the first visible fragment, marking
      // the event consumed, so one back press closes one screen. Hiding keeps the instance, so the
      // next button press reaches the show branch. If none is visible, the event is left
      // untouched.
      if (photosolidFragment != null && !photosolidFragment.isHidden()) {
        fragmentManager
              .beginTransaction()
              .hide(photosolidFragment)
              .commit();
        event.consume();
      } else if (faceBeautyFragment != null && !faceBeautyFragment.isHidden()) {
        fragmentManager
              .beginTransaction()
              .hide(faceBeautyFragment)
              .commit();
        event.consume();
      } else if (wdrFragment != null && !wdrFragment.isHidden()) {
        fragmentManager
              .beginTransaction()
              .hide(wdrFragment)
              .commit();
        event.consume();
      }
    }
  }

  /**
   * Exposes the plugin as a {@link Plugin} for the Dagger factory.
   */
  public abstract static class PluginBridge {
    /**
     * Returns the same instance, typed as Plugin.
     */
    static Plugin providePlugin(TuningOptionsPlugin plugin) {
      return plugin;
    }
  }
}
