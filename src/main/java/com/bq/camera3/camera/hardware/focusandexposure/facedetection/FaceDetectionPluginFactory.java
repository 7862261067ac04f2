/*
 * Dagger factory for FaceDetectionPlugin. It holds a members injector and one provider per
 * constructor argument. On each get() it builds a new plugin from freshly resolved stores and then
 * runs member injection on that instance before returning it.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class FaceDetectionPluginFactory implements Factory<FaceDetectionPlugin> {
  /**
   * Applied to the finished plugin, so anything it injects is not yet set while the constructor
   * runs.
   */
  private final MembersInjector<FaceDetectionPlugin> pluginMembersInjector;

  /**
   * Each provider is resolved only inside get(), once per built plugin.
   */
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<ThreeAStore> threeAStoreProvider;

  private final Provider<FaceDetectionStore> faceDetectionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public FaceDetectionPluginFactory(MembersInjector<FaceDetectionPlugin> pluginMembersInjector,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<CameraStore> cameraStoreProvider, Provider<PhotoStore> photoStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // These assertions run only when the JVM has assertions enabled.
    assert pluginMembersInjector != null;
    this.pluginMembersInjector = pluginMembersInjector;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert threeAStoreProvider != null;
    this.threeAStoreProvider = threeAStoreProvider;
    assert faceDetectionStoreProvider != null;
    this.faceDetectionStoreProvider = faceDetectionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public FaceDetectionPlugin get() {
    // injectMembers runs the injector on the new instance and returns that instance. Arguments
    // follow the plugin constructor's order: root view controller, camera, photo, 3A, face
    // detection, settings.
    return MembersInjectors.injectMembers(pluginMembersInjector, new FaceDetectionPlugin(rootViewControllerPluginProvider.get(), cameraStoreProvider.get(), photoStoreProvider.get(), threeAStoreProvider.get(), faceDetectionStoreProvider.get(), settingsStoreProvider.get()));
  }

  /**
   * Static entry point equivalent to calling the constructor.
   */
  public static Factory<FaceDetectionPlugin> create(
      MembersInjector<FaceDetectionPlugin> pluginMembersInjector,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<CameraStore> cameraStoreProvider, Provider<PhotoStore> photoStoreProvider,
      Provider<ThreeAStore> threeAStoreProvider,
      Provider<FaceDetectionStore> faceDetectionStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    return new FaceDetectionPluginFactory(pluginMembersInjector, rootViewControllerPluginProvider, cameraStoreProvider, photoStoreProvider, threeAStoreProvider, faceDetectionStoreProvider, settingsStoreProvider);
  }
}
