/*
 * Builds FaceSlenderQuickSetting objects for Dagger by drawing the quick settings plugin, camera
 * store and settings store from stored providers on each get(). It passes them to the setting's
 * constructor and then applies the members injector before returning the instance. The static
 * create() gives callers the factory without using the constructor directly.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class FaceSlenderQuickSettingFactory
    implements
      Factory<FaceSlenderQuickSetting> {
  /**
   * Used on each new instance, after construction, to fill its injected members.
   */
  private final MembersInjector<FaceSlenderQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  public FaceSlenderQuickSettingFactory(
      MembersInjector<FaceSlenderQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore) {
    // Null checks here depend on assertions being enabled at run time; without them a null
    // provider only surfaces as an exception inside newInstance().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
  }

  @Override public FaceSlenderQuickSetting get() {
    return newInstance();
  }

  public FaceSlenderQuickSetting newInstance() {
    // Each call yields a distinct FaceSlenderQuickSetting; argument order must stay in step with
    // that class's constructor.
    return MembersInjectors.injectMembers(membersInjector, new FaceSlenderQuickSetting(quickSettingsPlugin.get(), cameraStore.get(), settingsStore.get()));
  }

  public static Factory<FaceSlenderQuickSetting> create(
      MembersInjector<FaceSlenderQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin, Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore) {
    return new FaceSlenderQuickSettingFactory(membersInjector, quickSettingsPlugin, cameraStore, settingsStore);
  }
}
