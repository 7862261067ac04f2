/*
 * Builds a new DocumentStorage on each get() call from a FolderProvider and an Application taken
 * from two Dagger providers; nothing is cached here.
 */
package com.bq.camera3.camera.storage;

import android.app.Application;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DocumentStorageFactory implements Factory<DocumentStorage> {
  private final Provider<FolderProvider> folderProvider;

  private final Provider<Application> applicationProvider;

  public DocumentStorageFactory(Provider<FolderProvider> folderProvider,
      Provider<Application> applicationProvider) {
    // These assertions only run when the JVM has assertions enabled; otherwise a null provider
    // surfaces only when get() is called.
    assert folderProvider != null;
    this.folderProvider = folderProvider;
    assert applicationProvider != null;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DocumentStorage get() {
    // Each call resolves both providers anew and returns a new instance.
    return new DocumentStorage(folderProvider.get(), applicationProvider.get());
  }

  public static Factory<DocumentStorage> create(Provider<FolderProvider> folderProvider,
      Provider<Application> applicationProvider) {
    return new DocumentStorageFactory(folderProvider, applicationProvider);
  }
}
