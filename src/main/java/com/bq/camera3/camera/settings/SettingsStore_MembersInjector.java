/*
 * Fills the injected fields of a SettingsStore that already exists. Its one step passes the
 * dispatcher provider to Store_MembersInjector.injectDispatcher, so the dispatcher is set through
 * the shared Store injection logic.
 */
package com.bq.camera3.camera.settings;

import dagger.MembersInjector;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import javax.inject.Provider;

public final class SettingsStore_MembersInjector implements MembersInjector<SettingsStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public SettingsStore_MembersInjector(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<SettingsStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new SettingsStore_MembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(SettingsStore instance) {
    // A null instance fails at once with a clear message instead of failing inside the Store
    // injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
