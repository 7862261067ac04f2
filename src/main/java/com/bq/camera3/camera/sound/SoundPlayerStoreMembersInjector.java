/*
 * Fills in the injected members of a SoundPlayerStore that is already constructed. injectMembers
 * forwards to injectStore, which hands the instance and the dispatcher provider to
 * Store_MembersInjector.injectDispatcher.
 */
package com.bq.camera3.camera.sound;

import dagger.MembersInjector;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import javax.inject.Provider;

public final class SoundPlayerStoreMembersInjector implements MembersInjector<SoundPlayerStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public SoundPlayerStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public void injectMembers(SoundPlayerStore instance) {
    injectStore(instance);
  }

  public static MembersInjector<SoundPlayerStore> create(
      Provider<Dispatcher> dispatcherProvider) {
    return new SoundPlayerStoreMembersInjector(dispatcherProvider);
  }

  public void injectStore(SoundPlayerStore instance) {
    // A null instance fails at once with NullPointerException, before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider itself is handed over here, not a value taken from it.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
