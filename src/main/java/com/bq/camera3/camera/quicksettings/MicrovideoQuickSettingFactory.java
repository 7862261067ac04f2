/*
 * Builds MicrovideoQuickSetting objects for Dagger. It holds providers for the quick settings
 * plugin, the root view controller plugin, the camera store, the settings store and the battery
 * store. Each get() resolves the five in that order, constructs the setting, and applies the
 * members injector before returning it. create() builds the factory through a static call. Unlike
 * the flash and torch factories, the root view controller plugin comes second here, directly after
 * the quick settings plugin.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class MicrovideoQuickSettingFactory
    implements
      Factory<MicrovideoQuickSetting> {
  private final MembersInjector<MicrovideoQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  /**
   * Kept in second position to match the MicrovideoQuickSetting constructor's parameter order.
   */
  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  /**
   * Resolved last and passed as the setting's final constructor argument.
   */
  private final Provider<BatteryStore> batteryStore;

  public MicrovideoQuickSettingFactory(
      MembersInjector<MicrovideoQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<BatteryStore> batteryStore) {
    // Assertions only check for null when enabled at run time; with them off, a null provider is
    // stored and fails inside newInstance().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
    assert rootViewControllerPlugin != null;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert batteryStore != null;
    this.batteryStore = batteryStore;
  }

  @Override public MicrovideoQuickSetting get() {
    return newInstance();
  }

  public MicrovideoQuickSetting newInstance() {
    // Each call constructs a distinct setting; the providers are queried left to right, then
    // members injection runs on the finished object.
    return MembersInjectors.injectMembers(membersInjector, new MicrovideoQuickSetting(quickSettingsPlugin.get(), rootViewControllerPlugin.get(), cameraStore.get(), settingsStore.get(), batteryStore.get()));
  }

  public static Factory<MicrovideoQuickSetting> create(
      MembersInjector<MicrovideoQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<CameraStore> cameraStore, Provider<SettingsStore> settingsStore,
      Provider<BatteryStore> batteryStore) {
    return new MicrovideoQuickSettingFactory(membersInjector, quickSettingsPlugin, rootViewControllerPlugin, cameraStore, settingsStore, batteryStore);
  }
}
