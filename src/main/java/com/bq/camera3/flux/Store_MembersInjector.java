/*
 * Assigns a Dispatcher from the held provider to a Store's dispatcher field, which it can reach
 * because both classes share this package.
 */
package com.bq.camera3.flux;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class Store_MembersInjector<S> implements MembersInjector<Store<S>> {
  private final Provider<Dispatcher> dispatcherProvider;

  public Store_MembersInjector(Provider<Dispatcher> dispatcherProvider) {
    this.dispatcherProvider = dispatcherProvider;
  }

  public static <S> MembersInjector<Store<S>> create(Provider<Dispatcher> dispatcherProvider) {
    return new Store_MembersInjector<S>(dispatcherProvider);
  }

  @Override
  public void injectMembers(Store<S> instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A fresh dispatcherProvider.get() runs on every injection; the static injectDispatcher below
    // does the same assignment but without the null check.
    instance.dispatcher = dispatcherProvider.get();
    }

  public static <S> void injectDispatcher(Store<S> instance, Provider<Dispatcher> dispatcherProvider) {
    instance.dispatcher = dispatcherProvider.get();
  }
}
