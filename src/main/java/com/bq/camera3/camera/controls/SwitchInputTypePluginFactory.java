/*
 * Builds SwitchInputTypePlugin instances for Dagger from eleven providers plus a members injector.
 * The constructor, or create, stores the providers without calling them. Each get or createPlugin
 * call resolves ten providers immediately and constructs the plugin. PreviewOverlayControlsPlugin
 * is handed over wrapped in a Lazy instead, so it is resolved only when the plugin first asks for
 * it. Member injection then runs on the new instance before it is returned.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.panorama.PanoramaStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.camera.timer.TimerStore;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

public final class SwitchInputTypePluginFactory implements Factory {
  /**
   * Member injector that createPlugin applies after each SwitchInputTypePlugin is constructed.
   */
  private final MembersInjector<SwitchInputTypePlugin> switchInputTypePluginProvider;

  private final Provider<SessionStore> sessionStore;

  private final Provider<PhotoStore> photoStore;

  private final Provider<VideoStore> videoStore;

  private final Provider<PanoramaStore> panoramaStore;

  private final Provider<TimerStore> timerStore;

  private final Provider<RotationStore> rotationStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<ThreeAStore> threeAStore;

  private final Provider<StorageStore> storageStore;

  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin;

  public SwitchInputTypePluginFactory(
      MembersInjector<SwitchInputTypePlugin> switchInputTypePluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<PhotoStore> photoStore,
      Provider<VideoStore> videoStore,
      Provider<PanoramaStore> panoramaStore,
      Provider<TimerStore> timerStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<StorageStore> storageStore,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin) {
    // With assertions disabled these checks are skipped, so a null provider surfaces only when
    // createPlugin, or the Lazy it builds, calls get.
    assert switchInputTypePluginProvider != null;
    this.switchInputTypePluginProvider = switchInputTypePluginProvider;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert videoStore != null;
    this.videoStore = videoStore;
    assert panoramaStore != null;
    this.panoramaStore = panoramaStore;
    assert timerStore != null;
    this.timerStore = timerStore;
    assert rotationStore != null;
    this.rotationStore = rotationStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert threeAStore != null;
    this.threeAStore = threeAStore;
    assert storageStore != null;
    this.storageStore = storageStore;
    assert rootViewControllerPlugin != null;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    assert previewOverlayControlsPlugin != null;
    this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
  }

  @Override
  public Object get() {
    // Delegates to createPlugin; each call builds a new plugin.
    return createPlugin();
  }

  public static Factory<SwitchInputTypePlugin> create(
      MembersInjector<SwitchInputTypePlugin> switchInputTypePluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<PhotoStore> photoStore,
      Provider<VideoStore> videoStore,
      Provider<PanoramaStore> panoramaStore,
      Provider<TimerStore> timerStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<ThreeAStore> threeAStore,
      Provider<StorageStore> storageStore,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin) {
    // Forwards the twelve arguments in order to the constructor.
    return new SwitchInputTypePluginFactory(
        switchInputTypePluginProvider,
        sessionStore,
        photoStore,
        videoStore,
        panoramaStore,
        timerStore,
        rotationStore,
        settingsStore,
        threeAStore,
        storageStore,
        rootViewControllerPlugin,
        previewOverlayControlsPlugin);
  }

  public SwitchInputTypePlugin createPlugin() {
    // Ten values are fetched now and passed positionally in the constructor's order.
    // DoubleCheck.lazy wraps previewOverlayControlsPlugin in a Lazy that calls the provider only
    // on the first get, then returns the cached result on every later get. Creating this plugin
    // therefore does not create the overlay plugin, and each SwitchInputTypePlugin gets its own
    // Lazy.
    SwitchInputTypePlugin switchInputTypePluginInstance =
        new SwitchInputTypePlugin(
            sessionStore.get(),
            photoStore.get(),
            videoStore.get(),
            panoramaStore.get(),
            timerStore.get(),
            rotationStore.get(),
            settingsStore.get(),
            threeAStore.get(),
            storageStore.get(),
            rootViewControllerPlugin.get(),
            DoubleCheck.lazy(previewOverlayControlsPlugin));
    // Injected members are set only after the constructor returns; injectMembers returns the same
    // instance.
    return MembersInjectors.injectMembers(switchInputTypePluginProvider, switchInputTypePluginInstance);
  }
}
