/*
 * Exposes a SkinWhiteningQuickSetting as the common Plugin type. get() fetches an instance from
 * the provider and converts it with SkinWhiteningQuickSetting.SkinWhiteningAccessor.asCommon.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SkinWhiteningQuickSettingProviderFactory implements Factory<Plugin> {
  private final Provider<SkinWhiteningQuickSetting> skinWhiteningQuickSettingProvider;

  public SkinWhiteningQuickSettingProviderFactory(
      Provider<SkinWhiteningQuickSetting> skinWhiteningQuickSettingProvider) {
    assert skinWhiteningQuickSettingProvider != null;
    this.skinWhiteningQuickSettingProvider = skinWhiteningQuickSettingProvider;
  }

  @Override
  public Plugin get() {
    // checkNotNull turns a null result from asCommon into a NullPointerException carrying this
    // message, so get() never returns null.
    return Preconditions.checkNotNull(
        SkinWhiteningQuickSetting.SkinWhiteningAccessor.asCommon(
            skinWhiteningQuickSettingProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(
      Provider<SkinWhiteningQuickSetting> skinWhiteningQuickSettingProvider) {
    return new SkinWhiteningQuickSettingProviderFactory(skinWhiteningQuickSettingProvider);
  }
}
