/*
 * Adapts a TorchQuickSetting into a common Plugin. Each get() fetches a setting from the provider
 * and converts it via TorchQuickSetting.TorchSettingAccess.toCommonSetting.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class TorchQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<TorchQuickSetting> torchQuickSettingProvider;

  public TorchQuickSettingProvider(Provider<TorchQuickSetting> torchQuickSettingProvider) {
    assert torchQuickSettingProvider != null;
    this.torchQuickSettingProvider = torchQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideTorchQuickSetting();
  }

  public Plugin provideTorchQuickSetting() {
    // Should toCommonSetting return null, checkNotNull throws a NullPointerException with this
    // message.
    return Preconditions.checkNotNull(TorchQuickSetting.TorchSettingAccess.toCommonSetting(torchQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<TorchQuickSetting> torchQuickSettingProvider) {
    return new TorchQuickSettingProvider(torchQuickSettingProvider);
  }
}
