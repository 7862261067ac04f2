/*
 * Exposes a SettingsButtonQuickSetting as the common Plugin type. get() takes an instance from the
 * provider and converts it with SettingsButtonQuickSetting.SettingsButtonAccessor.asCommon.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SettingsButtonQuickSettingProviderFactory implements Factory<Plugin> {
  private final Provider<SettingsButtonQuickSetting> settingsButtonQuickSettingProvider;

  public SettingsButtonQuickSettingProviderFactory(
      Provider<SettingsButtonQuickSetting> settingsButtonQuickSettingProvider) {
    assert settingsButtonQuickSettingProvider != null;
    this.settingsButtonQuickSettingProvider = settingsButtonQuickSettingProvider;
  }

  @Override
  public Plugin get() {
    // If asCommon returns null, checkNotNull throws a NullPointerException with the given message,
    // so callers never receive a null Plugin.
    return Preconditions.checkNotNull(
        SettingsButtonQuickSetting.SettingsButtonAccessor.asCommon(
            settingsButtonQuickSettingProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<SettingsButtonQuickSetting> settingsButtonQuickSettingProvider) {
    return new SettingsButtonQuickSettingProviderFactory(settingsButtonQuickSettingProvider);
  }
}
