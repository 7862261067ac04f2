/*
 * Completes a DualCameraStore after construction by giving it the dispatcher through the shared
 * Store injector. A null store is rejected with a NullPointerException before any injection.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class DualCameraStore_MembersInjector implements MembersInjector<DualCameraStore> {
  private final Provider<Dispatcher> dispatcher;

  public DualCameraStore_MembersInjector(Provider<Dispatcher> dispatcher) {
    assert dispatcher != null;
    this.dispatcher = dispatcher;
  }

  public static MembersInjector<DualCameraStore> create(Provider<Dispatcher> dispatcher) {
    return new DualCameraStore_MembersInjector(dispatcher);
  }

  @Override
  public void injectMembers(DualCameraStore instance) {
    injectMembers2(instance);
  }

  public void injectMembers2(DualCameraStore instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider itself is passed on, and Store_MembersInjector decides how it is used.
    Store_MembersInjector.injectDispatcher(instance, dispatcher);
  }
}
