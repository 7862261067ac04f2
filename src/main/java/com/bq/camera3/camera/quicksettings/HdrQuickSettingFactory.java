/*
 * Builds HdrQuickSetting objects for Dagger from the quick settings plugin, the camera store, the
 * settings store and an HdrLens, each held as a Provider. Each get() resolves them in that order,
 * constructs the setting, and applies the members injector before returning it. create() gives the
 * same factory through a static call.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.lenses.HdrLens;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class HdrQuickSettingFactory
    implements
      Factory<HdrQuickSetting> {
  private final MembersInjector<HdrQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  /**
   * The lens dependency is given to the setting as its fourth constructor argument.
   */
  private final Provider<HdrLens> hdrLens;

  public HdrQuickSettingFactory(MembersInjector<HdrQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<HdrLens> hdrLens) {
    // These null checks run only when assertions are enabled; otherwise a null provider is stored
    // and fails later in newInstance().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert hdrLens != null;
    this.hdrLens = hdrLens;
  }

  @Override public HdrQuickSetting get() {
    return newInstance();
  }

  public HdrQuickSetting newInstance() {
    // Returns a new instance on every call; the four providers are invoked left to right, matching
    // HdrQuickSetting's constructor.
    return MembersInjectors.injectMembers(membersInjector, new HdrQuickSetting(quickSettingsPlugin.get(), cameraStore.get(), settingsStore.get(), hdrLens.get()));
  }

  public static Factory<HdrQuickSetting> create(MembersInjector<HdrQuickSetting> membersInjector, Provider<QuickSettingsPlugin> quickSettingsPlugin, Provider<CameraStore> cameraStore, Provider<SettingsStore> settingsStore, Provider<HdrLens> hdrLens) {
    return new HdrQuickSettingFactory(membersInjector, quickSettingsPlugin, cameraStore, settingsStore, hdrLens);
  }
}
