/*
 * Builds TuningOptionsPlugin instances for Dagger. The four providers and the members injector are
 * held from construction. Both get and provideTuningOptionsPlugin construct a new plugin from the
 * store and controller providers, then run the members injector over it. A fresh, injected plugin
 * is returned on every call.
 */
package com.bq.camera3.camera.tuning;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import com.bq.camera3.camera.core.RootViewControllerPlugin;
import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.photo.PhotoStore;
import com.bq.camera3.camera.settings.SettingsStore;
import javax.inject.Provider;

public final class TuningOptionsPluginFactory
      implements Factory<TuningOptionsPlugin> {
  private final MembersInjector<TuningOptionsPlugin> pluginInjector;

  private final Provider<PhotoStore> photoStoreProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SettingsStore> settingsStoreProvider;

  private final Provider<RootViewControllerPlugin> rootViewControllerPluginProvider;

  public TuningOptionsPluginFactory(
        MembersInjector<TuningOptionsPlugin> pluginInjector,
        Provider<PhotoStore> photoStoreProvider,
        Provider<SessionStore> sessionStoreProvider,
        Provider<SettingsStore> settingsStoreProvider,
        Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    // The asserts run only with assertions enabled; otherwise a null provider fails when get is
    // first called.
    assert pluginInjector != null;
    this.pluginInjector = pluginInjector;
    assert photoStoreProvider != null;
    this.photoStoreProvider = photoStoreProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert settingsStoreProvider != null;
    this.settingsStoreProvider = settingsStoreProvider;
    assert rootViewControllerPluginProvider != null;
    this.rootViewControllerPluginProvider = rootViewControllerPluginProvider;
  }

  @Override
  public TuningOptionsPlugin get() {
    return provideTuningOptionsPlugin();
  }

  /**
   * Static factory whose parameter order mirrors the constructor.
   */
  public static Factory<TuningOptionsPlugin> create(
        MembersInjector<TuningOptionsPlugin> pluginInjector,
        Provider<PhotoStore> photoStoreProvider,
        Provider<SessionStore> sessionStoreProvider,
        Provider<SettingsStore> settingsStoreProvider,
        Provider<RootViewControllerPlugin> rootViewControllerPluginProvider) {
    return new TuningOptionsPluginFactory(pluginInjector, photoStoreProvider, sessionStoreProvider,
          settingsStoreProvider, rootViewControllerPluginProvider);
  }

  public TuningOptionsPlugin provideTuningOptionsPlugin() {
      // Constructor injection happens first, with the providers queried in photo, session,
      // settings, root-controller order. MembersInjectors.injectMembers then applies field
      // injection and returns the same instance. Nothing is cached here, so any scoping is left to
      // whatever wraps this factory.
      return MembersInjectors.injectMembers(pluginInjector, new TuningOptionsPlugin(
          photoStoreProvider.get(),
          sessionStoreProvider.get(),
          settingsStoreProvider.get(),
          rootViewControllerPluginProvider.get())
    );
  }
}
