/*
 * Creates PreviewOverlayControlsPlugin instances. get() takes one value from each of fourteen
 * providers, passes them to the plugin constructor in a fixed order, then runs the MembersInjector
 * on the new object. Field and method injection therefore happen after construction, and
 * injectMembers hands back the same instance. The constructor resolves nothing, so no dependency
 * is created before get(), and each call builds a new plugin.
 */
package com.bq.camera3.camera.preview;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.controls.SwitchInputTypePlugin;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerStore;

public final class PreviewOverlayControlsPluginFactory
    implements Factory<PreviewOverlayControlsPlugin> {
  /**
   * Applied to every plugin after its constructor has run.
   */
  private final MembersInjector<PreviewOverlayControlsPlugin> pluginInjector;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<VideoStore> videoStoreProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<PanoramaStore> panoramaStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<TimerStore> timerStoreProvider;

  private final Provider<PreviewStore> previewStoreProvider;

  private final Provider<RotationStore> rotationStoreProvider;

  private final Provider<BatteryStore> batteryStoreProvider;

  /**
   * A plugin rather than a store is a constructor dependency; whether the overlay shares its
   * PreviewPlugin with other users depends on what this provider returns.
   */
  private final Provider<PreviewPlugin> previewPluginProvider;

  /**
   * Also a plugin dependency, resolved fresh from its provider on each get().
   */
  private final Provider<SwitchInputTypePlugin> switchInputTypePluginProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public PreviewOverlayControlsPluginFactory(
      MembersInjector<PreviewOverlayControlsPlugin> pluginInjector,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<BatteryStore> batteryStoreProvider,
      Provider<PreviewPlugin> previewPluginProvider,
      Provider<SwitchInputTypePlugin> switchInputTypePluginProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // Active only with JVM assertions enabled; without them a null provider surfaces as a
    // NullPointerException inside get().
    assert pluginInjector != null;
    this.pluginInjector = pluginInjector;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert panoramaStoreProvider != null;
    this.panoramaStoreProvider = panoramaStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert timerStoreProvider != null;
    this.timerStoreProvider = timerStoreProvider;
    assert previewStoreProvider != null;
    this.previewStoreProvider = previewStoreProvider;
    assert rotationStoreProvider != null;
    this.rotationStoreProvider = rotationStoreProvider;
    assert batteryStoreProvider != null;
    this.batteryStoreProvider = batteryStoreProvider;
    assert previewPluginProvider != null;
    this.previewPluginProvider = previewPluginProvider;
    assert switchInputTypePluginProvider != null;
    this.switchInputTypePluginProvider = switchInputTypePluginProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public PreviewOverlayControlsPlugin get() {
    // Providers are called left to right in the listed order, and that order must match
    // PreviewOverlayControlsPlugin's constructor parameters exactly.
    return MembersInjectors.injectMembers(
        pluginInjector,
        new PreviewOverlayControlsPlugin(
            sessionStoreProvider.get(),
            photoStoreProvider.get(),
            videoStoreProvider.get(),
            storageStoreProvider.get(),
            panoramaStoreProvider.get(),
            settingsStoreProvider.get(),
            cameraStoreProvider.get(),
            timerStoreProvider.get(),
            previewStoreProvider.get(),
            rotationStoreProvider.get(),
            batteryStoreProvider.get(),
            previewPluginProvider.get(),
            switchInputTypePluginProvider.get(),
            rootViewControllerPluginProvider.get()));
  }

  /**
   * Static equivalent of the constructor, with the same argument order.
   */
  public static Factory<PreviewOverlayControlsPlugin> create(
      MembersInjector<PreviewOverlayControlsPlugin> pluginInjector,
      Provider<SessionStore> sessionStoreProvider,
      Provider<PhotoStore> photoStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<PanoramaStore> panoramaStoreProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<TimerStore> timerStoreProvider,
      Provider<PreviewStore> previewStoreProvider,
      Provider<RotationStore> rotationStoreProvider,
      Provider<BatteryStore> batteryStoreProvider,
      Provider<PreviewPlugin> previewPluginProvider,
      Provider<SwitchInputTypePlugin> switchInputTypePluginProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    return new PreviewOverlayControlsPluginFactory(
        pluginInjector,
        sessionStoreProvider,
        photoStoreProvider,
        videoStoreProvider,
        storageStoreProvider,
        panoramaStoreProvider,
        settingsStoreProvider,
        cameraStoreProvider,
        timerStoreProvider,
        previewStoreProvider,
        rotationStoreProvider,
        batteryStoreProvider,
        previewPluginProvider,
        switchInputTypePluginProvider,
        rootViewControllerPluginProvider);
  }
}
