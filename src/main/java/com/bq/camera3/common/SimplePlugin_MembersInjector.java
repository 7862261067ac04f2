/*
 * Injects the dispatcher into any SimplePlugin subtype: create wraps the provider, and
 * injectMembers asks it once per plugin and stores the result in the protected field. A null
 * instance is rejected with a NullPointerException.
 */
package com.bq.camera3.common;

import com.bq.camera3.flux.Dispatcher;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Generic injector that sets only the dispatcher field shared by every SimplePlugin.
 */
@SuppressWarnings("all")
public final class SimplePlugin_MembersInjector<P extends SimplePlugin> implements MembersInjector<P> {
  private final Provider<Dispatcher> dispatcherProvider;

  public SimplePlugin_MembersInjector(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  public static <P extends SimplePlugin> MembersInjector<P> create(Provider<Dispatcher> dispatcherProvider) {
    return new SimplePlugin_MembersInjector<P>(dispatcherProvider);
  }

  @Override
  public void injectMembers(P instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider decides whether plugins share one dispatcher.
    instance.dispatcher = dispatcherProvider.get();
  }
}
