/*
 * Exposes a TimerQuickSetting as the common Plugin type by converting a provided instance with
 * TimerQuickSetting.SettingRef.toCommonSetting.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TimerQuickSettingProviderFactory implements Factory<Plugin> {
  private final Provider<TimerQuickSetting> timerQuickSettingProvider;

  public TimerQuickSettingProviderFactory(
      Provider<TimerQuickSetting> timerQuickSettingProvider) {
    assert timerQuickSettingProvider != null;
    this.timerQuickSettingProvider = timerQuickSettingProvider;
  }

  @Override
  public Plugin get() {
    // checkNotNull throws a NullPointerException with this message if the conversion yields null,
    // so get() never returns null.
    return Preconditions.checkNotNull(
        TimerQuickSetting.SettingRef.toCommonSetting(timerQuickSettingProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<TimerQuickSetting> timerQuickSettingProvider) {
    return new TimerQuickSettingProviderFactory(timerQuickSettingProvider);
  }
}
