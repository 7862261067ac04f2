/*
 * Shows the current skin whitening level as a bar button that is visible only in PHOTO_BEAUTY and
 * PORTRAIT camera modes. A click fills a list with one sub option per SkinWhiteningValues value
 * and shows it in the sub options bar. The current value's icon is the main option and the current
 * level is highlighted. Picking a sub option dispatches a ChangeSettingAction when the value
 * differs, then animates the selection. A long click resets the value to the store default. Two
 * subscriptions keep the button current: one maps the camera mode to ENABLED or HIDDEN, and the
 * other updates the icon when the stored value changes.
 */
package com.bq.camera3.camera.quicksettings;

import io.reactivex.android.schedulers.AndroidSchedulers;
import android.util.Pair;
import android.view.View;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.capture.CaptureSettings;
import com.bq.camera3.camera.settings.settingsvalues.PhotoSettingsValues;
import com.bq.camera3.common.Plugin;
import com.bq.camera3.flux.FluxUtil;
import com.infinix.bqcamera.R;

import java.util.ArrayList;
import java.util.List;

public class SkinWhiteningQuickSetting extends QuickSetting {
  private final QuickSettingsPlugin quickSettingsPlugin;
  private final CameraStore cameraStore;
  private final SettingsStore settingsStore;

  /**
   * fillSubOptions builds this once and later clicks reuse it; entries follow the order of
   * SkinWhiteningValues.values().
   */
  private List<Pair<Integer, QuickSettingsSubOptionsBar.SubOptionListener>> skinWhiteningValuesIconsAndListeners =
    new ArrayList<>();

  SkinWhiteningQuickSetting(final QuickSettingsPlugin quickSettingsPlugin,
                            final CameraStore cameraStore,
                            final SettingsStore settingsStore) {

    super();

    this.quickSettingsPlugin = quickSettingsPlugin;
    this.cameraStore = cameraStore;
    this.settingsStore = settingsStore;
  }

  @Override
  public void onPluginsCreated() {
    quickSettingButton = new QuickSettingImageView(activity);
    quickSettingButton.setImageResource(R.drawable.ic_skin);
    quickSettingButton.setPriority(40);
    quickSettingButton.setVisibility(View.GONE);
    quickSettingButton.setImageTintList(activity.getColorStateList(R.color.selector_button_tint));

    // Add a click listener
    quickSettingButton.setOnClickListener(quickSetting -> {
      fillSubOptions();

      // showOptions highlights the sub option whose icon resource equals the last argument, so
      // only the entry for the current value, for example ic_lvl_2 for MEDIUM, gets the colour
      // filter.
      quickSettingsPlugin.getQuickSettingsSubOptionsBar()
                         .showOptions(
                           getIconForQuickSettingValue(settingsStore.getValueOf(CaptureSettings.SkinWhitening.class)),
                           () -> quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSetting),
                           skinWhiteningValuesIconsAndListeners,
                           getIconForQuickSettingSubOptionValue(settingsStore.getValueOf(CaptureSettings.SkinWhitening.class)));


      // Animate the quick setting selection
      quickSettingsPlugin.animateQuickSettingSelection(quickSetting);
    });

    quickSettingButton.setOnLongClickListener(view -> {
      // Dispatches only when the value differs from the default; returning true consumes the long
      // click, so the click listener does not also open the sub options.
      if (!settingsStore.match(CaptureSettings.SkinWhitening.class,
                               settingsStore.getDefaultValueOf(CaptureSettings.SkinWhitening.class))) {

        // Set to the default skin whitening value
        dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.SkinWhitening.class,
                                                          settingsStore.getDefaultValueOf(CaptureSettings.SkinWhitening.class)));
      }

      return true;
    });

    setTag(quickSettingButton);

    // Add the view to the ViewGroup
    quickSettingsPlugin.getQuickSettingsBar().addView(quickSettingButton);

    // distinctUntilChanged recomputes the status only when the camera mode changes while the
    // camera is OPENED, not on every settings update.
    track(FluxUtil.combined(settingsStore, cameraStore)
      .filter(flux -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
      .map(flux -> settingsStore.getValueOf(Settings.CameraMode.class))
      .distinctUntilChanged()
      .subscribe(cameraMode -> {
        SettingStatus status = SettingStatus.HIDDEN;

        // For example, PORTRAIT gives ENABLED, while any mode outside the two cases stays HIDDEN.
        switch (cameraMode) {
          case PHOTO_BEAUTY:
          case PORTRAIT:
            status = SettingStatus.ENABLED;
            break;

          default:
            // Default state is HIDDEN
            break;
        }

        setSettingStatus(status);
      }));

    // Values for which isValueAlreadySet is true are dropped; results are observed on the main
    // thread because updateQuickSetting changes the view.
    track(settingsStore.flowable()
      .map(flux -> flux.getValueOf(CaptureSettings.SkinWhitening.class))
      .filter(value -> !isValueAlreadySet(value))
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(this::updateQuickSetting));
  }

  @Override
  public void setSettingStatus(final SettingStatus settingStatus) {
    // This runs before the early return, so a visible status refreshes the icon from the stored
    // value even when the status itself is unchanged.
    PhotoSettingsValues.SkinWhiteningValues skinWhiteningValue =
      settingsStore.getValueOf(CaptureSettings.SkinWhitening.class);

    if (settingStatus != SettingStatus.HIDDEN &&
        !isValueAlreadySet(skinWhiteningValue)) {

      updateQuickSetting(skinWhiteningValue);
    }

    if (settingStatus == this.getSettingStatus()) return;

    super.setSettingStatus(settingStatus);

    // Show/hide the element
    quickSettingButton.setVisibility(settingStatus == SettingStatus.HIDDEN ? View.GONE : View.VISIBLE);

    // With the bar disabled, an ENABLED status leaves the button's enabled state untouched;
    // otherwise only DISABLED disables it, and HIDDEN sets it enabled.
    if (!isQuickSettingsBarEnabled() &&
        settingStatus == SettingStatus.ENABLED) {
      // Do nothing, it's not enabled or disabled
    } else {
      // Set enabled or disabled
      quickSettingButton.setEnabled(settingStatus != SettingStatus.DISABLED);
    }
  }

  private void updateQuickSetting(final PhotoSettingsValues.SkinWhiteningValues value) {
    // Records the value through setValue before swapping the button icon.
    setValue(value);

    int iconResource = getIconForQuickSettingValue(value);
    quickSettingButton.setIconResource(iconResource);
  }

  @Override
  public void fillSubOptions() {
    // The list is filled only on the first call; each listener captures its own value from the
    // loop.
    if (skinWhiteningValuesIconsAndListeners.isEmpty()) {
      for (int i = 0; i < PhotoSettingsValues.SkinWhiteningValues.values().length; i++) {
        final PhotoSettingsValues.SkinWhiteningValues skinWhiteningValue =
          PhotoSettingsValues.SkinWhiteningValues.values()[i];

        // Fill the list of skin whitening sub options
        skinWhiteningValuesIconsAndListeners.add(new Pair<>(
          getIconForQuickSettingSubOptionValue(skinWhiteningValue),
          () -> {
            // Choosing the current level dispatches nothing, but the selection animation still
            // runs.
            if (!settingsStore.match(CaptureSettings.SkinWhitening.class, skinWhiteningValue)) {
              dispatcher.dispatch(ChangeSettingAction.withValue(CaptureSettings.SkinWhitening.class,
                                                                skinWhiteningValue));
            }

            quickSettingsPlugin.animateQuickSettingSubOptionSelection(quickSettingButton);
          }
        ));
      }
    }
  }

  private int getIconForQuickSettingValue(final PhotoSettingsValues.SkinWhiteningValues skinWhiteningValue) {
    // A value outside the four cases returns 0, which is never a valid resource ID.
    int skinWhiteningIcon = 0;

    switch (skinWhiteningValue) {
      case OFF:
        skinWhiteningIcon = R.drawable.ic_skin_0;
        break;

      case LOW:
        skinWhiteningIcon = R.drawable.ic_skin_1;
        break;

      case MEDIUM:
        skinWhiteningIcon = R.drawable.ic_skin_2;
        break;

      case HIGH:
        skinWhiteningIcon = R.drawable.ic_skin_3;
        break;

      default:
        break;
    }

    return skinWhiteningIcon;
  }

  /**
   * Return the icon for the quick setting sub option value
   */
  private int getIconForQuickSettingSubOptionValue(final PhotoSettingsValues.SkinWhiteningValues skinWhiteningValue) {
    // Uses the same mapping for level icons; for example MEDIUM gives ic_lvl_2 here and ic_skin_2
    // for the main button.
    int subSkinWhiteningIcon = 0;

    switch (skinWhiteningValue) {
      case OFF:
        subSkinWhiteningIcon = R.drawable.ic_lvl_0;
        break;

      case LOW:
        subSkinWhiteningIcon = R.drawable.ic_lvl_1;
        break;

      case MEDIUM:
        subSkinWhiteningIcon = R.drawable.ic_lvl_2;
        break;

      case HIGH:
        subSkinWhiteningIcon = R.drawable.ic_lvl_3;
        break;

      default:
        break;
    }

    return subSkinWhiteningIcon;
  }

  public static abstract class SkinWhiteningAccessor {
    /**
     * Returns the same instance typed as Plugin.
     */
    static Plugin asCommon(SkinWhiteningQuickSetting plugin) {
      return plugin;
    }
  }
}
