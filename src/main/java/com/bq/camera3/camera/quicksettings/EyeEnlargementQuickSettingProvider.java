/*
 * Supplies the eye-enlargement quick setting to Dagger as a Plugin: each get() asks the wrapped
 * Provider for an EyeEnlargementQuickSetting and converts it with EyeEnlargementAccessor.asPlugin.
 * If that conversion yields null, Preconditions.checkNotNull throws instead of handing back a null
 * plugin.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EyeEnlargementQuickSettingProvider implements Factory<Plugin> {
  private final Provider<EyeEnlargementQuickSetting> provider;

  public EyeEnlargementQuickSettingProvider(Provider<EyeEnlargementQuickSetting> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public Plugin get() {
    return provideQuickSetting();
  }

  public Plugin provideQuickSetting() {
    // A null from asPlugin throws a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        EyeEnlargementQuickSetting.EyeEnlargementAccessor.asPlugin(provider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<EyeEnlargementQuickSetting> provider) {
    return new EyeEnlargementQuickSettingProvider(provider);
  }
}
