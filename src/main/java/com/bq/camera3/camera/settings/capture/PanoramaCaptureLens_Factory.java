/*
 * Stateless Dagger factory shared through one static instance; each get still returns a new
 * PanoramaCaptureLens.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.Factory;

public final class PanoramaCaptureLens_Factory implements Factory<PanoramaCaptureLens> {
  private static final PanoramaCaptureLens_Factory INSTANCE = new PanoramaCaptureLens_Factory();

  @Override
  public PanoramaCaptureLens get() {
    return new PanoramaCaptureLens();
  }

  public static Factory<PanoramaCaptureLens> create() {
    return INSTANCE;
  }
}
