/*
 * Completes a constructed PhotoStore by injecting its dispatcher through Store_MembersInjector and
 * refuses a null instance.
 */
package com.bq.camera3.camera.hardware.session.output.photo;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PhotoStoreMembersInjector implements MembersInjector<PhotoStore> {
  private final Provider<Dispatcher> dispatcher;

  public PhotoStoreMembersInjector(Provider<Dispatcher> dispatcher) {
    assert dispatcher != null;
    this.dispatcher = dispatcher;
  }

  public static MembersInjector<PhotoStore> create(Provider<Dispatcher> dispatcher) {
    return new PhotoStoreMembersInjector(dispatcher);
  }

  @Override
  public void injectMembers(PhotoStore instance) {
    // Checked here so that a null target fails with this message before Store_MembersInjector is
    // reached.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Passes the Provider itself, not dispatcher.get(), so resolving the Dispatcher is left to
    // Store_MembersInjector.
    Store_MembersInjector.injectDispatcher(instance, dispatcher);
  }
}
