/*
 * Builds FlashQuickSetting objects for Dagger from seven dependencies: the quick settings plugin,
 * camera store, settings store, battery store, a map of support lenses, the root view controller
 * plugin and the flash lens. The constructor stores a Provider for each one. Every get() resolves
 * all seven in that order, constructs the setting, and applies the members injector before
 * returning it. create() is a static way to obtain the same factory. Adding or reordering a
 * dependency means changing the fields, the constructor, create() and newInstance() together.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.lenses.FlashLens;
import com.bq.camera3.camera.settings.lenses.SupportLens;

import java.util.Map;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class FlashQuickSettingFactory
    implements
      Factory<FlashQuickSetting> {
  private final MembersInjector<FlashQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<BatteryStore> batteryStore;

  /**
   * Resolves to a map keyed by Class whose values are SupportLens objects; the whole map goes to
   * the setting, not a single entry.
   */
  private final Provider<Map<Class<?>, SupportLens<?>>> supportLenses;

  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  /**
   * A separate lens dependency, passed as the constructor's last argument.
   */
  private final Provider<FlashLens> flashLens;

  public FlashQuickSettingFactory(MembersInjector<FlashQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<BatteryStore> batteryStore,
      Provider<Map<Class<?>, SupportLens<?>>> supportLenses,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<FlashLens> flashLens) {
    // Each assert only runs when assertions are enabled; without them a null provider is stored
    // and fails when newInstance() calls it.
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
    assert flashLens != null;
    this.flashLens = flashLens;
  }

  @Override public FlashQuickSetting get() {
    return newInstance();
  }

  public FlashQuickSetting newInstance() {
    // A new FlashQuickSetting is made on every call, with no caching. Java evaluates the arguments
    // left to right, so the providers are queried in the listed order. Members injection runs only
    // after construction.
    return MembersInjectors.injectMembers(membersInjector, new FlashQuickSetting(quickSettingsPlugin.get(), cameraStore.get(), settingsStore.get(), batteryStore.get(), supportLenses.get(), rootViewControllerPlugin.get(), flashLens.get()));
  }

  public static Factory<FlashQuickSetting> create(MembersInjector<FlashQuickSetting> membersInjector, Provider<QuickSettingsPlugin> quickSettingsPlugin, Provider<CameraStore> cameraStore, Provider<SettingsStore> settingsStore, Provider<BatteryStore> batteryStore, Provider<Map<Class<?>, SupportLens<?>>> supportLenses, Provider<RootViewControllerPlugin> rootViewControllerPlugin, Provider<FlashLens> flashLens) {
    return new FlashQuickSettingFactory(membersInjector, quickSettingsPlugin, cameraStore, settingsStore, batteryStore, supportLenses, rootViewControllerPlugin, flashLens);
  }
}
