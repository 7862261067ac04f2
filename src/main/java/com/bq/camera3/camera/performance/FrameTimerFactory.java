/*
 * Dagger factory that builds a new FrameTimer on each get() call. A single shared factory instance
 * is handed out by create().
 */
package com.bq.camera3.camera.performance;

import com.bq.camera3.camera.opengl.FrameTimer;

import dagger.internal.Factory;

public final class FrameTimerFactory implements Factory {

  /**
   * One stateless factory is enough, because each call still builds a fresh timer.
   */
  private static final FrameTimerFactory INSTANCE = new FrameTimerFactory();

  @Override public Object get() {
    return newFrameTimer();
  }

  public FrameTimer newFrameTimer() {
    return new FrameTimer();
  }

  public static Factory<FrameTimer> create() {
    return INSTANCE;
  }
}
