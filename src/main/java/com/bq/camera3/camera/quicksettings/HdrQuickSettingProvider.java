/*
 * Supplies an HdrQuickSetting as a common Plugin. get() obtains one setting from the provider and
 * converts it with HdrQuickSetting.SettingAccessor.toCommon.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class HdrQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<HdrQuickSetting> hdrQuickSettingProvider;

  public HdrQuickSettingProvider(Provider<HdrQuickSetting> hdrQuickSettingProvider) {
    assert hdrQuickSettingProvider != null;
    this.hdrQuickSettingProvider = hdrQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideHdrQuickSetting();
  }

  public Plugin provideHdrQuickSetting() {
    // checkNotNull throws a NullPointerException with this message if the conversion yields null.
    return Preconditions.checkNotNull(HdrQuickSetting.SettingAccessor.toCommon(hdrQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<HdrQuickSetting> hdrQuickSettingProvider) {
    return new HdrQuickSettingProvider(hdrQuickSettingProvider);
  }
}
