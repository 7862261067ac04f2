/*
 * Builds EyeEnlargementQuickSetting objects for Dagger. The constructor keeps one Provider per
 * dependency. Each get() pulls the quick settings plugin, camera store and settings store from
 * those providers, constructs a new setting, and runs the members injector on it before handing it
 * back. create() is the static way to wire this factory.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class EyeEnlargementQuickSettingFactory
    implements
      Factory<EyeEnlargementQuickSetting> {
  /**
   * Runs after the constructor, so any field or method injection on the setting sees its
   * constructor dependencies already set.
   */
  private final MembersInjector<EyeEnlargementQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  public EyeEnlargementQuickSettingFactory(
      MembersInjector<EyeEnlargementQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore) {
    // These asserts only fire when Java assertions are enabled; otherwise a null provider is
    // stored and fails at the first get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
  }

  @Override public EyeEnlargementQuickSetting get() {
    return newInstance();
  }

  /**
   * Makes a fresh setting on every call with no caching; the three providers are queried left to
   * right, matching the setting's constructor order.
   */
  public EyeEnlargementQuickSetting newInstance() {
    return MembersInjectors.injectMembers(membersInjector, new EyeEnlargementQuickSetting(quickSettingsPlugin.get(), cameraStore.get(), settingsStore.get()));
  }

  public static Factory<EyeEnlargementQuickSetting> create(
      MembersInjector<EyeEnlargementQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin, Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore) {
    return new EyeEnlargementQuickSettingFactory(membersInjector, quickSettingsPlugin, cameraStore, settingsStore);
  }
}
