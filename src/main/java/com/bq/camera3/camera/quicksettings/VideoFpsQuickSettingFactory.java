/*
 * Builds VideoFpsQuickSetting objects for Dagger from the quick settings plugin, camera store,
 * settings store and a VideoFpsLens, each kept as a Provider. Every get() resolves the four in
 * that order, constructs the setting, and applies the members injector before returning it.
 * create() offers the same factory through a static call.
 */
package com.bq.camera3.camera.quicksettings;

import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.settings.lenses.VideoFpsLens;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class VideoFpsQuickSettingFactory
    implements
      Factory<VideoFpsQuickSetting> {
  private final MembersInjector<VideoFpsQuickSetting> membersInjector;

  private final Provider<QuickSettingsPlugin> quickSettingsPlugin;

  private final Provider<CameraStore> cameraStore;

  private final Provider<SettingsStore> settingsStore;

  /**
   * The lens is given to the setting as its fourth and final constructor argument.
   */
  private final Provider<VideoFpsLens> videoFpsLens;

  public VideoFpsQuickSettingFactory(MembersInjector<VideoFpsQuickSetting> membersInjector,
      Provider<QuickSettingsPlugin> quickSettingsPlugin,
      Provider<CameraStore> cameraStore,
      Provider<SettingsStore> settingsStore,
      Provider<VideoFpsLens> videoFpsLens) {
    // These asserts run only with assertions enabled; otherwise a null provider is stored and
    // fails when newInstance() dereferences it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert quickSettingsPlugin != null;
    this.quickSettingsPlugin = quickSettingsPlugin;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert videoFpsLens != null;
    this.videoFpsLens = videoFpsLens;
  }

  @Override public VideoFpsQuickSetting get() {
    return newInstance();
  }

  public VideoFpsQuickSetting newInstance() {
    // Returns a new setting on each call; the providers are queried left to right in the
    // VideoFpsQuickSetting constructor's order, and members injection runs afterward.
    return MembersInjectors.injectMembers(membersInjector, new VideoFpsQuickSetting(quickSettingsPlugin.get(), cameraStore.get(), settingsStore.get(), videoFpsLens.get()));
  }

  public static Factory<VideoFpsQuickSetting> create(MembersInjector<VideoFpsQuickSetting> membersInjector, Provider<QuickSettingsPlugin> quickSettingsPlugin, Provider<CameraStore> cameraStore, Provider<SettingsStore> settingsStore, Provider<VideoFpsLens> videoFpsLens) {
    return new VideoFpsQuickSettingFactory(membersInjector, quickSettingsPlugin, cameraStore, settingsStore, videoFpsLens);
  }
}
