/*
 * Fills in a TimerStore's dispatcher after construction by passing the instance and the dispatcher
 * provider to Store_MembersInjector.injectDispatcher. The store's init subscribes through that
 * dispatcher, so injection has to happen before init runs. A null instance is rejected with a
 * NullPointerException.
 */
package com.bq.camera3.camera.timer;

import dagger.MembersInjector;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import javax.inject.Provider;

public final class TimerStoreMembersInjector implements MembersInjector<TimerStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public TimerStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public void injectMembers(TimerStore instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }

  public static MembersInjector<TimerStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new TimerStoreMembersInjector(dispatcherProvider);
  }
}
