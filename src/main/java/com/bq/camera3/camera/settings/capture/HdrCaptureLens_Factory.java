/*
 * Stateless Dagger factory shared through one static instance; each get still builds a new
 * HdrCaptureLens.
 */
package com.bq.camera3.camera.settings.capture;

import dagger.internal.Factory;

public final class HdrCaptureLens_Factory implements Factory<HdrCaptureLens> {
  private static final HdrCaptureLens_Factory INSTANCE = new HdrCaptureLens_Factory();

  @Override
  public HdrCaptureLens get() {
    return new HdrCaptureLens();
  }

  public static Factory<HdrCaptureLens> create() {
    return INSTANCE;
  }
}
