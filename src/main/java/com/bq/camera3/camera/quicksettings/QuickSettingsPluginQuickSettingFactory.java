/*
 * Exposes the QuickSettingsPlugin as the common Plugin type: get() fetches the plugin from its
 * provider, passes it through QuickSettingsPlugin.Module.bindPlugin and returns the result.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.common.Plugin;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class QuickSettingsPluginQuickSettingFactory implements Factory<Plugin> {
  private final Provider<QuickSettingsPlugin> quickSettingsPluginProvider;

  public QuickSettingsPluginQuickSettingFactory(
      Provider<QuickSettingsPlugin> quickSettingsPluginProvider) {
    assert quickSettingsPluginProvider != null;
    this.quickSettingsPluginProvider = quickSettingsPluginProvider;
  }

  @Override
  public Plugin get() {
    // Preconditions.checkNotNull throws a NullPointerException with this message if bindPlugin
    // returns null, so get() never hands back null.
    return Preconditions.checkNotNull(
        QuickSettingsPlugin.Module.bindPlugin(quickSettingsPluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<QuickSettingsPlugin> quickSettingsPluginProvider) {
    return new QuickSettingsPluginQuickSettingFactory(quickSettingsPluginProvider);
  }
}
