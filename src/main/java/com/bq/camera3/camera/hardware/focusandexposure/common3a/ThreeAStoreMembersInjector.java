/*
 * Completes a ThreeAStore after construction by passing the dispatcher provider to
 * Store_MembersInjector.injectDispatcher.
 */
package com.bq.camera3.camera.hardware.focusandexposure.common3a;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThreeAStoreMembersInjector implements MembersInjector<ThreeAStore> {
  /**
   * The provider itself, not a resolved Dispatcher, is what gets passed on.
   */
  private final Provider<Dispatcher> dispatcher;

  public ThreeAStoreMembersInjector(Provider<Dispatcher> dispatcher) {
    assert dispatcher != null;
    this.dispatcher = dispatcher;
  }

  @Override
  public void injectMembers(ThreeAStore instance) {
    // Delegates to injectStore, which rejects a null instance before anything is injected.
    injectStore(instance);
  }

  public static MembersInjector<ThreeAStore> create(Provider<Dispatcher> dispatcher) {
    return new ThreeAStoreMembersInjector(dispatcher);
  }

  public void injectStore(ThreeAStore instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcher);
  }
}
