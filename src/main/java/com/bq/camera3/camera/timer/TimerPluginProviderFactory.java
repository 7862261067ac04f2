/*
 * Exposes the timer plugin as a generic Plugin. get() takes a TimerPlugin from the provider and
 * upcasts it through TimerPluginBinding.asPlugin. It throws a NullPointerException with the quoted
 * message if the result is null.
 */
package com.bq.camera3.camera.timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import com.bq.camera3.common.Plugin;

import javax.inject.Provider;

public final class TimerPluginProviderFactory implements Factory<Plugin> {
  private final Provider<TimerPlugin> timerPluginProvider;

  public TimerPluginProviderFactory(Provider<TimerPlugin> timerPluginProvider) {
    assert timerPluginProvider != null;
    this.timerPluginProvider = timerPluginProvider;
  }

  @Override
  public Plugin get() {
    return Preconditions.checkNotNull(
        TimerPlugin.TimerPluginBinding.asPlugin(timerPluginProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Plugin> create(Provider<TimerPlugin> timerPluginProvider) {
    return new TimerPluginProviderFactory(timerPluginProvider);
  }
}
