/*
 * Builds LaunchPlugin instances for Dagger. Each call pulls an Activity, SettingsStore,
 * CameraStore, StorageStore and RootViewControllerPlugin from the providers and passes them to the
 * constructor in that order. It then runs the members injector on the new object and returns it.
 * Only providers are kept, so each call yields a freshly constructed plugin.
 */
package com.bq.camera3.camera.misc;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import android.app.Activity;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.camera.storage.StorageStore;

import javax.inject.Provider;

public final class LaunchPluginFactory implements Factory<LaunchPlugin> {
  /**
   * Applied to every new LaunchPlugin after its constructor has returned.
   */
  private final MembersInjector<LaunchPlugin> membersInjector;
  private final Provider<Activity> activityProvider;
  private final Provider<SettingsStore> settingsStoreProvider;
  private final Provider<CameraStore> cameraStoreProvider;
  private final Provider<StorageStore> storageStoreProvider;
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  /**
   * The asserts take effect only with assertions enabled; otherwise a null provider surfaces as a
   * NullPointerException on the first newPlugin call.
   */
  public LaunchPluginFactory(
      MembersInjector<LaunchPlugin> membersInjector,
      Provider<Activity> activityProvider,
      Provider<SettingsStore> settingsStoreProvider,
      Provider<CameraStore> cameraStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {  assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public LaunchPlugin get() {  return newPlugin();  }

  public LaunchPlugin newPlugin() {
    // The providers are read in argument order, and injection of members follows construction, so
    // those members are unset during the constructor.
    return MembersInjectors.injectMembers(membersInjector, new LaunchPlugin(
        activityProvider.get(), 
        settingsStoreProvider.get(), 
        cameraStoreProvider.get(), 
        storageStoreProvider.get(), 
        rootViewControllerPluginProvider.get()));
  }

  /**
   * Static entry point equivalent to calling the constructor with the same arguments.
   */
  public static Factory<LaunchPlugin> create(MembersInjector<LaunchPlugin> membersInjector, Provider<Activity> activityProvider, Provider<SettingsStore> settingsStoreProvider, Provider<CameraStore> cameraStoreProvider, Provider<StorageStore> storageStoreProvider, Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {  return new LaunchPluginFactory(membersInjector, activityProvider, settingsStoreProvider, cameraStoreProvider, storageStoreProvider, rootViewControllerPluginProvider);  }
}
