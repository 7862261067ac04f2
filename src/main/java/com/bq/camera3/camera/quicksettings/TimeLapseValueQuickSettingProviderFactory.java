/*
 * Exposes a TimeLapseValueQuickSetting as the common Plugin type. get() fetches an instance from
 * the provider and converts it with TimeLapseValueQuickSetting.SettingRef.toCommonSetting.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TimeLapseValueQuickSettingProviderFactory implements Factory<Plugin> {
  private final Provider<TimeLapseValueQuickSetting> timeLapseValueQuickSettingProvider;

  public TimeLapseValueQuickSettingProviderFactory(
      Provider<TimeLapseValueQuickSetting> timeLapseValueQuickSettingProvider) {
    assert timeLapseValueQuickSettingProvider != null;
    this.timeLapseValueQuickSettingProvider = timeLapseValueQuickSettingProvider;
  }

  @Override
  public Plugin get() {
    // A null from toCommonSetting makes checkNotNull throw a NullPointerException with this
    // message, so the Plugin returned is never null.
    return Preconditions.checkNotNull(
        TimeLapseValueQuickSetting.SettingRef.toCommonSetting(
            timeLapseValueQuickSettingProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<TimeLapseValueQuickSetting> timeLapseValueQuickSettingProvider) {
    return new TimeLapseValueQuickSettingProviderFactory(timeLapseValueQuickSettingProvider);
  }
}
