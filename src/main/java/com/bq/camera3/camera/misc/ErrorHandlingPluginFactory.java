/*
 * Builds ErrorHandlingPlugin instances for Dagger. Each get call pulls one CameraStore,
 * SessionStore, VideoStore, StorageStore, CrashReportingStore and RootViewControllerPlugin from
 * the providers and passes them to the constructor in that order. It then hands the new object to
 * the members injector before returning it. The factory keeps only providers, so it holds no state
 * between calls, and every call constructs a new plugin.
 */
package com.bq.camera3.camera.misc;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.storage.StorageStore;
import com.bq.camera3.common.log.crashreporting.CrashReportingStore;

import javax.inject.Provider;

public final class ErrorHandlingPluginFactory implements Factory<ErrorHandlingPlugin> {
  /**
   * Fills the plugin's injected fields or methods after construction; newPlugin applies it to each
   * new instance.
   */
  private final MembersInjector<ErrorHandlingPlugin> membersInjector;
  private final Provider<CameraStore> cameraStoreProvider;
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<VideoStore> videoStoreProvider;
  private final Provider<StorageStore> storageStoreProvider;
  private final Provider<CrashReportingStore> crashReportingStoreProvider;
  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  /**
   * The assert checks run only when assertions are enabled. With them off, a null provider is
   * stored and fails later with a NullPointerException in newPlugin.
   */
  public ErrorHandlingPluginFactory(
      MembersInjector<ErrorHandlingPlugin> membersInjector,
      Provider<CameraStore> cameraStoreProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<VideoStore> videoStoreProvider,
      Provider<StorageStore> storageStoreProvider,
      Provider<CrashReportingStore> crashReportingStoreProvider,
      Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {  assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert cameraStoreProvider != null;
    this.cameraStoreProvider = cameraStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert videoStoreProvider != null;
    this.videoStoreProvider = videoStoreProvider;
    assert storageStoreProvider != null;
    this.storageStoreProvider = storageStoreProvider;
    assert crashReportingStoreProvider != null;
    this.crashReportingStoreProvider = crashReportingStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public ErrorHandlingPlugin get() {  return newPlugin();  }

  public ErrorHandlingPlugin newPlugin() {
    // The providers are queried in argument order before the constructor runs. The members
    // injector runs only after the constructor returns, so injected members are not yet set inside
    // the constructor.
    return MembersInjectors.injectMembers(membersInjector, new ErrorHandlingPlugin(
        cameraStoreProvider.get(), 
        sessionStoreProvider.get(), 
        videoStoreProvider.get(), 
        storageStoreProvider.get(), 
        crashReportingStoreProvider.get(), 
        rootViewControllerPluginProvider.get()));
  }

  /**
   * Static entry point that wires the members injector and the six providers into a new factory,
   * adding nothing beyond the constructor.
   */
  public static Factory<ErrorHandlingPlugin> create(MembersInjector<ErrorHandlingPlugin> membersInjector, Provider<CameraStore> cameraStoreProvider, Provider<SessionStore> sessionStoreProvider, Provider<VideoStore> videoStoreProvider, Provider<StorageStore> storageStoreProvider, Provider<CrashReportingStore> crashReportingStoreProvider, Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {  return new ErrorHandlingPluginFactory(membersInjector, cameraStoreProvider, sessionStoreProvider, videoStoreProvider, storageStoreProvider, crashReportingStoreProvider, rootViewControllerPluginProvider);  }
}
