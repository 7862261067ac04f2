/*
 * Supplies the Activity for dependency injection by asking MainActivity.ActivityModule for it on
 * each get call, and fails at once if the module returns null.
 */
package com.bq.camera3.common;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.app.Activity;

public final class ActivityFactory implements Factory<Activity> {
  private final MainActivity.ActivityModule module;

  public ActivityFactory(MainActivity.ActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Activity get() {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when
    // provideActivity returns null.
    return Preconditions.checkNotNull(
        module.provideActivity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Activity> create(MainActivity.ActivityModule module) {
    return new ActivityFactory(module);
  }
}
