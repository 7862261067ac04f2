/*
 * Hands out one shared factory instance; each get() still builds a fresh TimerControllerImpl,
 * which holds no fields.
 */
package com.bq.camera3.camera.timer;

import dagger.internal.Factory;

public final class TimerControllerImplFactory implements Factory<TimerControllerImpl> {

  private static final TimerControllerImplFactory INSTANCE = new TimerControllerImplFactory();

  @Override
  public TimerControllerImpl get() {
    return new TimerControllerImpl();
  }

  public static Factory<TimerControllerImpl> create() {
    return INSTANCE;
  }
}
