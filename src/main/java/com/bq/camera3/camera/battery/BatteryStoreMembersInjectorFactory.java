/*
 * Members injector for BatteryStore: it sets the store's dispatcher by handing the dispatcher
 * provider to Store_MembersInjector.injectDispatcher.
 */
package com.bq.camera3.camera.battery;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BatteryStoreMembersInjectorFactory
    implements MembersInjector<BatteryStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public BatteryStoreMembersInjectorFactory(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<BatteryStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new BatteryStoreMembersInjectorFactory(dispatcherProvider);
  }

  @Override
  public void injectMembers(BatteryStore instance) {
    // A null store is rejected with NullPointerException before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider itself is passed, not a dispatcher taken from it, so when get is called is left
    // to Store_MembersInjector.
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }

}
