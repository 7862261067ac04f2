/*
 * Creates SnapshotCapture instances for Dagger from six stored providers. Every get() call
 * resolves all six providers again and builds a new capture object; the factory keeps no instance
 * of its own.
 */
package com.bq.camera3.camera.hardware.session.output.photo.snapshot;

import dagger.internal.Factory;

import com.bq.camera3.camera.hardware.session.SessionStore;
import com.bq.camera3.camera.hardware.session.output.buffer.ImageMatcher;
import com.bq.camera3.flux.Dispatcher;
import com.bq.camera3.util.HandlerProvider;
import com.bq.camera3.util.SchedulerProvider;

import javax.inject.Provider;

public final class SnapshotCaptureFactory implements Factory<SnapshotCapture> {
  private final Provider<Dispatcher> dispatcherProvider;

  private final Provider<SnapshotRequestBuilder> requestBuilderProvider;

  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<SchedulerProvider> schedulerProvider;

  private final Provider<ImageMatcher> imageBufferProvider;

  private final Provider<HandlerProvider> executorProvider;

  /**
   * Only stores the providers; no dependency is resolved during construction.
   */
  public SnapshotCaptureFactory(Provider<Dispatcher> dispatcherProvider,
      Provider<SnapshotRequestBuilder> requestBuilderProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<ImageMatcher> imageBufferProvider,
      Provider<HandlerProvider> executorProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider is stored and fails
    // later, inside get().
    assert dispatcherProvider != null;
    this.dispatcherProvider = dispatcherProvider;
    assert requestBuilderProvider != null;
    this.requestBuilderProvider = requestBuilderProvider;
    assert sessionStoreProvider != null;
    this.sessionStoreProvider = sessionStoreProvider;
    assert schedulerProvider != null;
    this.schedulerProvider = schedulerProvider;
    assert imageBufferProvider != null;
    this.imageBufferProvider = imageBufferProvider;
    assert executorProvider != null;
    this.executorProvider = executorProvider;
  }

  @Override
  public SnapshotCapture get() {
    // The argument order follows SnapshotCapture's constructor: dispatcher, request builder,
    // session store, scheduler, image matcher, then handler provider. Mixing up the order would
    // fail to compile, because the types differ.
    return new SnapshotCapture(dispatcherProvider.get(), requestBuilderProvider.get(), sessionStoreProvider.get(), schedulerProvider.get(), imageBufferProvider.get(), executorProvider.get());
  }

  /**
   * A static shortcut for the constructor that exposes only the Factory interface to callers.
   */
  public static Factory<SnapshotCapture> create(Provider<Dispatcher> dispatcherProvider,
      Provider<SnapshotRequestBuilder> requestBuilderProvider,
      Provider<SessionStore> sessionStoreProvider,
      Provider<SchedulerProvider> schedulerProvider,
      Provider<ImageMatcher> imageBufferProvider,
      Provider<HandlerProvider> executorProvider) {
    return new SnapshotCaptureFactory(dispatcherProvider, requestBuilderProvider, sessionStoreProvider, schedulerProvider, imageBufferProvider, executorProvider);
  }
}
