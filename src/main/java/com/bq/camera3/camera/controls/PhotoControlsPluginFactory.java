/*
 * Builds PhotoControlsPlugin instances for Dagger from fourteen providers plus a members injector.
 * The constructor, or the static create method that only forwards to it, stores the providers.
 * Each get or createPlugin call then takes one value from every provider and passes them to the
 * PhotoControlsPlugin constructor in a fixed order. It then runs member injection on the new
 * object before returning it. Nothing is cached here, so every call yields a fresh plugin, and
 * whether the stores it receives are shared depends on the providers.
 */
package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.battery.BatteryStore;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.focusandexposure.common3a.ThreeAStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.preview.PreviewOverlayControlsPlugin;
import com.bq.camera3.camera.preview.PreviewPlugin;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.rotation.RotationStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.timer.TimerStore;
import com.bq.camera3.util.HandlerProvider;
import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

/**
 * Implements the raw Factory interface, so get is typed to return Object, while create hands out
 * the same object typed as Factory<PhotoControlsPlugin>.
 */
public final class PhotoControlsPluginFactory implements Factory {
  /**
   * Holds a MembersInjector rather than a Provider; createPlugin uses it to fill the plugin's
   * injected fields and methods after the constructor has run.
   */
  private final MembersInjector<PhotoControlsPlugin> photoControlsPluginProvider;

  private final Provider<SessionStore> sessionStore;

  private final Provider<CameraStore> cameraStore;

  private final Provider<PhotoStore> photoStore;

  private final Provider<RotationStore> rotationStore;

  private final Provider<SettingsStore> settingsStore;

  private final Provider<TimerStore> timerStore;

  private final Provider<ThreeAStore> threeAStore;

  private final Provider<BatteryStore> batteryStore;

  private final Provider<HandlerProvider> sharedHelper;

  private final Provider<PreviewStore> previewStore;

  private final Provider<PreviewPlugin> previewPlugin;

  private final Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin;

  private final Provider<RootViewControllerPlugin> rootViewControllerPlugin;

  private final Provider<CommonControlsPlugin> commonControlsPlugin;

  /**
   * Stores the fifteen arguments without calling any of them, so building the factory creates no
   * store or plugin.
   */
  public PhotoControlsPluginFactory(
      MembersInjector<PhotoControlsPlugin> photoControlsPluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<PhotoStore> photoStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<TimerStore> timerStore,
      Provider<ThreeAStore> threeAStore,
      Provider<BatteryStore> batteryStore,
      Provider<HandlerProvider> sharedHelper,
      Provider<PreviewStore> previewStore,
      Provider<PreviewPlugin> previewPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<CommonControlsPlugin> commonControlsPlugin) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider is
    // stored and fails with NullPointerException only when createPlugin calls get on it.
    assert photoControlsPluginProvider != null;
    this.photoControlsPluginProvider = photoControlsPluginProvider;
    assert sessionStore != null;
    this.sessionStore = sessionStore;
    assert cameraStore != null;
    this.cameraStore = cameraStore;
    assert photoStore != null;
    this.photoStore = photoStore;
    assert rotationStore != null;
    this.rotationStore = rotationStore;
    assert settingsStore != null;
    this.settingsStore = settingsStore;
    assert timerStore != null;
    this.timerStore = timerStore;
    assert threeAStore != null;
    this.threeAStore = threeAStore;
    assert batteryStore != null;
    this.batteryStore = batteryStore;
    assert sharedHelper != null;
    this.sharedHelper = sharedHelper;
    assert previewStore != null;
    this.previewStore = previewStore;
    assert previewPlugin != null;
    this.previewPlugin = previewPlugin;
    assert previewOverlayControlsPlugin != null;
    this.previewOverlayControlsPlugin = previewOverlayControlsPlugin;
    assert rootViewControllerPlugin != null;
    this.rootViewControllerPlugin = rootViewControllerPlugin;
    assert commonControlsPlugin != null;
    this.commonControlsPlugin = commonControlsPlugin;
  }

  @Override
  public Object get() {
    // Delegates to createPlugin, so each call builds and injects a new PhotoControlsPlugin.
    return createPlugin();
  }

  /**
   * Only forwards its arguments, in the same order, to the constructor; no provider is called
   * until get runs.
   */
  public static Factory<PhotoControlsPlugin> create(
      MembersInjector<PhotoControlsPlugin> photoControlsPluginProvider,
      Provider<SessionStore> sessionStore,
      Provider<CameraStore> cameraStore,
      Provider<PhotoStore> photoStore,
      Provider<RotationStore> rotationStore,
      Provider<SettingsStore> settingsStore,
      Provider<TimerStore> timerStore,
      Provider<ThreeAStore> threeAStore,
      Provider<BatteryStore> batteryStore,
      Provider<HandlerProvider> sharedHelper,
      Provider<PreviewStore> previewStore,
      Provider<PreviewPlugin> previewPlugin,
      Provider<PreviewOverlayControlsPlugin> previewOverlayControlsPlugin,
      Provider<RootViewControllerPlugin> rootViewControllerPlugin,
      Provider<CommonControlsPlugin> commonControlsPlugin) {
    return new PhotoControlsPluginFactory(
        photoControlsPluginProvider,
        sessionStore,
        cameraStore,
        photoStore,
        rotationStore,
        settingsStore,
        timerStore,
        threeAStore,
        batteryStore,
        sharedHelper,
        previewStore,
        previewPlugin,
        previewOverlayControlsPlugin,
        rootViewControllerPlugin,
        commonControlsPlugin);
  }

  public PhotoControlsPlugin createPlugin() {
    // The arguments are positional and must follow the PhotoControlsPlugin constructor's parameter
    // order. Each provider is asked exactly once per plugin, so a provider that creates a new
    // object on every get gives each plugin its own copy.
    PhotoControlsPlugin photoControlsPluginInstance =
        new PhotoControlsPlugin(
            sessionStore.get(),
            cameraStore.get(),
            photoStore.get(),
            rotationStore.get(),
            settingsStore.get(),
            timerStore.get(),
            threeAStore.get(),
            batteryStore.get(),
            sharedHelper.get(),
            previewStore.get(),
            previewPlugin.get(),
            previewOverlayControlsPlugin.get(),
            rootViewControllerPlugin.get(),
            commonControlsPlugin.get());
    // Member injection happens after construction, so the plugin's constructor cannot rely on
    // injected fields; MembersInjectors.injectMembers returns the same instance it was given.
    return MembersInjectors.injectMembers(photoControlsPluginProvider, photoControlsPluginInstance);
  }
}
