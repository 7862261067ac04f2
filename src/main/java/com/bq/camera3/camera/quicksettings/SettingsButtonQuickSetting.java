/*
 * Shows a settings button in the quick settings bar that opens the camera settings fragment when
 * clicked and closes it on back press. onPluginsCreated builds the button, adds it to the bar and
 * subscribes to combined session and camera store updates, hiding the button in panorama mode or
 * when the activity was started with a capture intent. Opening the fragment turns an active video
 * torch off and records that in torchWasEnabled. The back press that pops the fragment turns the
 * torch back on, so the two steps depend on each other.
 */
package com.bq.camera3.camera.quicksettings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.rotation.RotationUtil;
import com.bq.camera3.camera.settings.CameraSettingsFragment;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.settingsvalues.VideoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.common.SharedEvent;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.util.IntentParser;
import com.infinix.bqcamera.R;

/**
 * Quick setting button that opens the camera settings fragment.
 */
public class SettingsButtonQuickSetting extends QuickSetting {

  private final QuickSettingsPlugin quickSettingsPlugin;
  private final SessionStore sessionStore;
  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;

  /**
   * Set only when openSettingsFragment switched the torch off; onBackPressed reads it and clears
   * it.
   */
  private boolean torchWasEnabled = false;

  // ----------------------------------------------------- - - - -  -  -   -    -
  // region Constructors

  SettingsButtonQuickSetting(final QuickSettingsPlugin quickSettingsPlugin,
                             final SessionStore sessionStore,
                             final CameraStore cameraStore,
                             final SettingsStore settingsStore) {

    super();

    this.quickSettingsPlugin = quickSettingsPlugin;
    this.sessionStore = sessionStore;
    this.cameraStore = cameraStore;
    this.settingsStore = settingsStore;
  }

  @Override
  public void onCreate(final Activity activity, final Bundle bundle) {
    super.onCreate(activity, bundle);
  }

  @Override
  public void onPluginsCreated() {
    // Starts GONE until the store subscription below sets a status, which makes it visible.
    quickSettingButton = new QuickSettingImageView(activity);
    quickSettingButton.setImageResource(R.drawable.ic_settings);
    quickSettingButton.setPriority(50);
    quickSettingButton.setVisibility(View.GONE);
    quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));
    quickSettingButton.setOnClickListener(view -> openSettingsFragment());
    setTag(quickSettingButton);

    // Add the view to the ViewGroup
    quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

    // Only emissions while the camera status is OPENED are used; each one recomputes the status,
    // and setSettingStatus ignores repeats.
    track(FluxUtil.combined(sessionStore, cameraStore)
      .filter(flux -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
      .subscribe(flux -> {
        // Panorama mode or any non-null parsed capture intent hides the button; every other case
        // enables it.
        if (!settingsStore.match(Settings.CameraMode.class, CameraMode.PANORAMA) &&
            IntentParser.parseCaptureIntent(activity.getIntent()) == null) {

          setSettingStatus(SettingStatus.ENABLED);
        } else {
          setSettingStatus(SettingStatus.HIDDEN);
        }
      }));
  }
  // endregion
  // ----------------------------------------------------- - - - -  -  -   -    -


  // ----------------------------------------------------- - - - -  -  -   -    -
  // region Other methods

  private void openSettingsFragment() {
    // The tag "camera_settings_fragment" must match the lookup in onBackPressed, and
    // addToBackStack lets popBackStack remove the fragment again.
    activity.getFragmentManager()
      .beginTransaction()
      .setCustomAnimations(R.animator.fade_in,
                           R.animator.fade_out,
                           R.animator.fade_in,
                           R.animator.fade_out)
      .add(R.id.fragment_container,
           new CameraSettingsFragment(),
           "camera_settings_fragment")
      .addToBackStack(null).commit();

    // Rotate the fragment
    RotationUtil.applyRotation(activity);

    // Only a torch that is ON is switched off and remembered, so closing the settings restores
    // only what was turned off here.
    if (settingsStore.match(Settings.VideoTorch.class, VideoSettingsValues.VideoTorchValues.ON)) {
      // Disable the torch while the settings are open
      torchWasEnabled = true;

      dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoTorch.class,
                                                        VideoSettingsValues.VideoTorchValues.OFF));
    }
  }

  @Override
  public void onBackPressed(SharedEvent<Void> backPressedEvent) {
    super.onBackPressed(backPressedEvent);

    // Nothing to do if an earlier handler already consumed the event or the activity is gone.
    if (backPressedEvent.isConsumed() || activity == null) {
      return;
    }

    Fragment settingsFragment = activity.getFragmentManager()
                                        .findFragmentByTag("camera_settings_fragment");

    // If the fragment is absent or hidden, the event is left unconsumed for other handlers.
    if (settingsFragment != null && !settingsFragment.isHidden()) {
      // Reset rotation
      RotationUtil.resetRotation(activity);

      activity.getFragmentManager()
              .popBackStack();

      if (torchWasEnabled) {
        torchWasEnabled = false;

        dispatcher.dispatch(ChangeSettingAction.withValue(Settings.VideoTorch.class,
                                                          VideoSettingsValues.VideoTorchValues.ON));
      }

      // Marks the back press as handled, so handlers that check isConsumed, as this method does,
      // skip it.
      backPressedEvent.consume();
    }
  }

  @Override
  public void setSettingStatus(final SettingStatus settingStatus) {
    // Returns early on a repeated status, so the view is only touched when the status actually
    // changes.
    if (settingStatus == this.getSettingStatus()) return;

    super.setSettingStatus(settingStatus);

    // Show/hide the element
    quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);

    // Set enabled or disabled
    quickSettingButton.setEnabled(settingStatus != SettingStatus.DISABLED);
  }
  // endregion
  // ----------------------------------------------------- - - - -  -  -   -    -

  public static abstract class SettingsButtonAccessor {
    /**
     * Returns the same instance typed as Plugin.
     */
    static Plugin asCommon(SettingsButtonQuickSetting plugin) {
      return plugin;
    }
  }
}
