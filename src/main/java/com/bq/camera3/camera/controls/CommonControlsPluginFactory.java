/*
 * Builds CommonControlsPlugin instances for Dagger's injection graph. The constructor keeps one
 * provider per dependency plus a members injector. Each get() pulls a value from each of the four
 * providers and passes them to the plugin constructor in a fixed order. It then runs member
 * injection on the new object before returning it. The factory stores no instance, so every get()
 * constructs a new plugin and queries each provider again.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.SettingsStore;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class CommonControlsPluginFactory implements Factory<CommonControlsPlugin> {
  /**
   * Fills any injected fields or methods of CommonControlsPlugin after construction; it is applied
   * to every object get() returns.
   */
  private final MembersInjector<CommonControlsPlugin> membersInjector;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public CommonControlsPluginFactory(
      MembersInjector<CommonControlsPlugin> membersInjector,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // These are plain Java asserts, checked only when the JVM runs with assertions enabled;
    // without them a null provider is stored and only throws a NullPointerException on the first
    // get().
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public CommonControlsPlugin get() {
    // Arguments are evaluated left to right: camera, preview, settings, then root view controller.
    // Injected members are set only after the constructor returns, so the constructor cannot rely
    // on them. injectMembers returns the same instance it was given.
    return MembersInjectors.injectMembers(membersInjector, new CommonControlsPlugin(cameraStoreProvider.get(), previewStoreProvider.get(), settingsStoreProvider.get(), rootViewControllerPluginProvider.get()));
  }

  public static Factory<CommonControlsPlugin> create(
      MembersInjector<CommonControlsPlugin> membersInjector,
      Provider<CameraStore> cameraStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // Static entry point with the same result as calling the constructor directly.
    return new CommonControlsPluginFactory(membersInjector, cameraStoreProvider, previewStoreProvider, settingsStoreProvider, rootViewControllerPluginProvider);
  }
}
