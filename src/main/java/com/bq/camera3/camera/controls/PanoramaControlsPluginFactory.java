/*
 * Produces PanoramaControlsPlugin instances for Dagger. The constructor stores nine dependency
 * providers and a members injector. Each get() resolves all nine, passes them positionally to the
 * PanoramaControlsPlugin constructor, then injects members into the new object and returns it. One
 * of the dependencies is itself a CommonControlsPlugin, so resolving this plugin also resolves
 * that one. No instance is kept, so every get() yields a new plugin.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraController;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class PanoramaControlsPluginFactory implements Factory<PanoramaControlsPlugin> {
  /**
   * Applied after the constructor runs to set any injected fields or methods on each new
   * PanoramaControlsPlugin.
   */
  private final MembersInjector<PanoramaControlsPlugin> membersInjector;

  /**
   * The first three dependencies are plugins (root view controller, preview overlay controls,
   * common controls), passed in that order ahead of the stores.
   */
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider;

  private final Provider<CommonControlsPlugin> commonControlsPluginProvider;

  /**
   * Session and panorama stores are constructor arguments four and five.
   */
  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  /**
   * Despite its name, this provider yields a CameraController, which goes in the seventh
   * constructor position right after the CameraStore.
   */
  private final Provider<CameraController> cameraStateProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  public PanoramaControlsPluginFactory(
      MembersInjector<PanoramaControlsPlugin> membersInjector,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
      Provider<CommonControlsPlugin> commonControlsPluginProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<CameraController> cameraStateProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // Each null check is a Java assert, active only when assertions are enabled; otherwise a null
    // provider is only detected when get() calls it.
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    assert previewOverlayControlsPluginProvider != null;
    this.previewOverlayControlsPluginProvider = previewOverlayControlsPluginProvider;
    assert commonControlsPluginProvider != null;
    this.commonControlsPluginProvider = commonControlsPluginProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert cameraStateProvider != null;
    this.cameraStateProvider = cameraStateProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public PanoramaControlsPlugin get() {
    // Providers are invoked left to right in constructor-parameter order. The
    // commonControlsPluginProvider call can therefore build a whole CommonControlsPlugin with its
    // own dependencies before the session store is requested.
    return MembersInjectors.injectMembers(membersInjector, new PanoramaControlsPlugin(rootViewControllerPluginProvider.get(), previewOverlayControlsPluginProvider.get(), commonControlsPluginProvider.get(), sessionStoreProvider.get(), panoramaStoreProvider.get(), cameraStoreProvider.get(), cameraStateProvider.get(), rotationStoreProvider.get(), settingsStoreProvider.get()));
  }

  public static Factory<PanoramaControlsPlugin> create(
      MembersInjector<PanoramaControlsPlugin> membersInjector,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPluginProvider,
      Provider<CommonControlsPlugin> commonControlsPluginProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<CameraController> cameraStateProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<SettingsStore> settingsStoreProvider) {
    // Static entry point with the same result as the constructor; the providers are forwarded in
    // the same order.
    return new PanoramaControlsPluginFactory(membersInjector, rootViewControllerPluginProvider, previewOverlayControlsPluginProvider, commonControlsPluginProvider, sessionStoreProvider, panoramaStoreProvider, cameraStoreProvider, cameraStateProvider, rotationStoreProvider, settingsStoreProvider);
  }
}
