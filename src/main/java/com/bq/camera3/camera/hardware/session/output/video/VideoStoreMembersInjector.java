/*
 * Dagger members injector for VideoStore that sets its dispatcher through Store_MembersInjector
 * using the given provider. VideoStoreFactory runs it on each new store.
 */
package com.bq.camera3.camera.hardware.session.output.video;

import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.flux.Store_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class VideoStoreMembersInjector implements MembersInjector<VideoStore> {
  private final Provider<Dispatcher> dispatcherProvider;

  public VideoStoreMembersInjector(Provider<Dispatcher> dispatcherProvider) {
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static MembersInjector<VideoStore> create(Provider<Dispatcher> dispatcherProvider) {
    return new VideoStoreMembersInjector(dispatcherProvider);
  }

  @Override
  public void injectMembers(VideoStore instance) {
    injectVideoStore(instance);
  }

  public void injectVideoStore(VideoStore instance) {
    // Rejecting null here gives a clear message instead of a failure inside the dispatcher
    // injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    Store_MembersInjector.injectDispatcher(instance, dispatcherProvider);
  }
}
