/*
 * Adapts a FlashQuickSetting into a common Plugin. Each get() fetches a setting from the provider
 * and converts it through FlashQuickSetting.SettingAccessor.toCommon.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FlashQuickSettingProvider
    implements
      Factory<Plugin> {
  private final Provider<FlashQuickSetting> flashQuickSettingProvider;

  public FlashQuickSettingProvider(Provider<FlashQuickSetting> flashQuickSettingProvider) {
    assert flashQuickSettingProvider != null;
    this.flashQuickSettingProvider = flashQuickSettingProvider;
  }

  @Override public Plugin get() {
    return provideFlashQuickSetting();
  }

  public Plugin provideFlashQuickSetting() {
    // If toCommon returns null, checkNotNull throws a NullPointerException with this message
    // rather than passing null on.
    return Preconditions.checkNotNull(FlashQuickSetting.SettingAccessor.toCommon(flashQuickSettingProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<FlashQuickSetting> flashQuickSettingProvider) {
    return new FlashQuickSettingProvider(flashQuickSettingProvider);
  }
}
