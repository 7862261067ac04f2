/*
 * Builds a HardwareKeysPlugin from providers. get() asks each provider for its current value,
 * constructs the plugin with the settings store and the mode-to-handler map, then applies the
 * members injector to the new instance and returns it. create is a static shortcut for the
 * constructor.
 */
package com.bq.camera3.camera.hardwarekeys;

import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.settings.SettingsStore;

import java.util.Map;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class HardwareKeysPluginFactory implements Factory<HardwareKeysPlugin> {
  private final MembersInjector<HardwareKeysPlugin> pluginMembersInjector;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<Map<CameraMode, HardwareKeysHandler>> hardwareKeysHandlerMapProvider;

  public HardwareKeysPluginFactory(
      MembersInjector<HardwareKeysPlugin> pluginMembersInjector,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<Map<CameraMode, HardwareKeysHandler>> hardwareKeysHandlerMapProvider) {
    // These asserts only run when Java assertions are enabled; otherwise a null provider is stored
    // here and fails with a NullPointerException in get().
    assert pluginMembersInjector != null;
    this.pluginMembersInjector = pluginMembersInjector;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert hardwareKeysHandlerMapProvider != null;
    this.hardwareKeysHandlerMapProvider = hardwareKeysHandlerMapProvider;
  }

  @Override
  public HardwareKeysPlugin get() {
    // Each call builds a new plugin with freshly fetched dependencies, and member injection runs
    // on it before it is handed out.
    return MembersInjectors.injectMembers(
        pluginMembersInjector,
        new HardwareKeysPlugin(settingsStoreProvider.get(), hardwareKeysHandlerMapProvider.get()));
  }

  public static Factory<HardwareKeysPlugin> create(
      MembersInjector<HardwareKeysPlugin> pluginMembersInjector,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<Map<CameraMode, HardwareKeysHandler>> hardwareKeysHandlerMapProvider) {
    return new HardwareKeysPluginFactory(
        pluginMembersInjector, settingsStoreProvider, hardwareKeysHandlerMapProvider);
  }
}
