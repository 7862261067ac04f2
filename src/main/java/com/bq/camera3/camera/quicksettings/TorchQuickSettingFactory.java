/*
 * Builds TorchQuickSetting objects for Dagger from six dependencies: the quick settings plugin,
 * camera store, settings store, battery store, a support lens map and the root view controller
 * plugin. Each dependency is held as a Provider. Every get() resolves the six in that order,
 * constructs the setting, and runs the members injector on it before returning it. The dependency
 * list matches the flash factory's, minus the flash lens. create() is the static way to build the
 * factory.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.lenses.SupportLens;

import java.util.Map;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class TorchQuickSettingFactory
    implements
      Factory<TorchQuickSetting> {
  private final MembersInjector<TorchQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<BatteryStore> batteryStore;

  /**
   * Resolves to a map from Class keys to SupportLens values; the setting receives the entire map.
   */
  private final Provider<Map<Class<?>, SupportLens<?>>> supportLenses;

  /**
   * Passed as the setting's last constructor argument.
   */
  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  public TorchQuickSettingFactory(MembersInjector<TorchQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<BatteryStore> batteryStore,
      Provider<Map<Class<?>, SupportLens<?>>> supportLenses,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin) {
    // Null checks happen only when assertions are enabled; otherwise a null provider is stored and
    // fails on the first newInstance().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert batteryStore != null;
    this.batteryStore = batteryStore;
    assert supportLenses != null;
    this.supportLenses = supportLenses;
    assert rootViewControllerPlugin != null;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
  }

  @Override public TorchQuickSetting get() {
    return newInstance();
  }

  public TorchQuickSetting newInstance() {
    // No caching: each call makes a new TorchQuickSetting. The arguments are evaluated left to
    // right, so the providers are called in field order, and injection follows construction.
    return MembersInjectors.injectMembers(membersInjector, new TorchQuickSetting(quickSettingsPlugin.get(), cameraStore.get(), settingsStore.get(), batteryStore.get(), supportLenses.get(), rootViewControllerPlugin.get()));
  }

  public static Factory<TorchQuickSetting> create(MembersInjector<TorchQuickSetting> membersInjector, Provider<QuickSettingsPlugin> quickSettingsPlugin, Provider<CameraStore> cameraStore, Provider<SettingsStore> settingsStore, Provider<BatteryStore> batteryStore, Provider<Map<Class<?>, SupportLens<?>>> supportLenses, Provider<RootViewControllerPlugin> rootViewControllerPlugin) {
    return new TorchQuickSettingFactory(membersInjector, quickSettingsPlugin, cameraStore, settingsStore, batteryStore, supportLenses, rootViewControllerPlugin);
  }
}
