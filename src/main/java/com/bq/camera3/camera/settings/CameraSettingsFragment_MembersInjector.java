/*
 * Fills the eight dependency fields of CameraSettingsFragment from javax.inject providers.
 * injectMembers reads each provider once per call and assigns the fragment's package-private
 * fields directly. The static inject methods set one field each from a given provider, so a single
 * dependency can be replaced without touching the rest. Since only providers are kept, each
 * injection receives whatever the providers return at that moment.
 */
package com.bq.camera3.camera.settings;

import dagger.MembersInjector;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.misc.ScreenBrightnessPlugin;
import com.bq.camera3.camera.storage.SdStorageController;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.common.log.LoggerStore;
import com.bq.camera3.flux.Dispatcher;

import javax.inject.Provider;

public final class CameraSettingsFragment_MembersInjector implements MembersInjector<CameraSettingsFragment> {
  /**
   * Providers are stored rather than instances; whether two injections get the same object depends
   * on each provider, not on this class.
   */
  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<CameraStore> cameraStoreProvider;

  private final Provider<LoggerStore> loggerStoreProvider;

  private final Provider<SdStorageController> sdStorageControllerProvider;

  private final Provider<StorageStore> storageStoreProvider;

  private final Provider<ScreenBrightnessPlugin> screenBrightnessPluginProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  private final Provider<Dispatcher> dispatcherProvider;

  /**
   * Takes the providers in the same order as the fragment's fields; each is kept unchanged for
   * later injections.
   */
  public CameraSettingsFragment_MembersInjector(
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<LoggerStore> loggerStoreProvider,
      Provider<SdStorageController> sdStorageControllerProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<ScreenBrightnessPlugin> screenBrightnessPluginProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<Dispatcher> dispatcherProvider) {
    this.settingsStoreProvider = settingsStoreProvider;
    this.cameraStoreProvider = cameraStoreProvider;
    this.loggerStoreProvider = loggerStoreProvider;
    this.sdStorageControllerProvider = sdStorageControllerProvider;
    this.storageStoreProvider = storageStoreProvider;
    this.screenBrightnessPluginProvider = screenBrightnessPluginProvider;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  /**
   * Static factory that passes its arguments straight to the constructor in the same order.
   */
  public static MembersInjector<CameraSettingsFragment> create(
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<LoggerStore> loggerStoreProvider,
      Provider<SdStorageController> sdStorageControllerProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<ScreenBrightnessPlugin> screenBrightnessPluginProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider,
      Provider<Dispatcher> dispatcherProvider) {
    return new CameraSettingsFragment_MembersInjector(settingsStoreProvider, cameraStoreProvider, loggerStoreProvider, sdStorageControllerProvider, storageStoreProvider, screenBrightnessPluginProvider, rootViewControllerPluginProvider, dispatcherProvider);
  }

  @Override
  public void injectMembers(CameraSettingsFragment instance) {
    // A null target fails at once with a clear message instead of on the first field assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order and none depends on another; if a provider throws, the
    // earlier fields stay set and the later ones stay unset.
    instance.settingsStore = settingsStoreProvider.get();
    instance.cameraStore = cameraStoreProvider.get();
    instance.loggerStore = loggerStoreProvider.get();
    instance.sdStorageController = sdStorageControllerProvider.get();
    instance.storageStore = storageStoreProvider.get();
    instance.screenBrightnessPlugin = screenBrightnessPluginProvider.get();
    instance.rootViewControllerPlugin = rootViewControllerPluginProvider.get();
    instance.dispatcher = dispatcherProvider.get();
  }

  /**
   * Sets only the settings store from the given provider, using the same assignment as
   * injectMembers.
   */
  public static void injectSettingsStore(CameraSettingsFragment instance,
      Provider<SettingsStore> settingsStoreProvider) {
    instance.settingsStore = settingsStoreProvider.get();
  }

  public static void injectCameraStore(CameraSettingsFragment instance,
      Provider<CameraStore> cameraStoreProvider) {
    instance.cameraStore = cameraStoreProvider.get();
  }

  public static void injectLoggerStore(CameraSettingsFragment instance,
      Provider<LoggerStore> loggerStoreProvider) {
    instance.loggerStore = loggerStoreProvider.get();
  }

  public static void injectSdStorageController(CameraSettingsFragment instance,
      Provider<SdStorageController> sdStorageControllerProvider) {
    instance.sdStorageController = sdStorageControllerProvider.get();
  }

  public static void injectStorageStore(CameraSettingsFragment instance,
      Provider<StorageStore> storageStoreProvider) {
    instance.storageStore = storageStoreProvider.get();
  }

  public static void injectScreenBrightnessPlugin(CameraSettingsFragment instance,
      Provider<ScreenBrightnessPlugin> screenBrightnessPluginProvider) {
    instance.screenBrightnessPlugin = screenBrightnessPluginProvider.get();
  }

  public static void injectRootViewControllerPlugin(CameraSettingsFragment instance,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    instance.rootViewControllerPlugin = rootViewControllerPluginProvider.get();
  }

  public static void injectDispatcher(CameraSettingsFragment instance,
      Provider<Dispatcher> dispatcherProvider) {
    instance.dispatcher = dispatcherProvider.get();
  }
}
