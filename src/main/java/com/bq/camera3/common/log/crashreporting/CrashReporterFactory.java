/*
 * Supplies CrashReporter instances for Dagger: each get call builds a new reporter from whatever
 * LoggerStore and Context the two providers return at that moment.
 */
package com.bq.camera3.common.log.crashreporting;

import android.content.Context;

import com.bq.camera3.common.log.LoggerStore;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class CrashReporterFactory implements Factory<com.bq.camera3.common.log.crashreporting.CrashReporter> {
  private final Provider<LoggerStore> loggerStoreProvider;

  private final Provider<Context> contextProvider;

  public CrashReporterFactory(Provider<LoggerStore> loggerStoreProvider,
      Provider<Context> contextProvider) {
    // These checks run only when the JVM has assertions enabled; otherwise a null provider
    // surfaces later, as a NullPointerException inside get.
    assert loggerStoreProvider != null;
    this.loggerStoreProvider = loggerStoreProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public com.bq.camera3.common.log.crashreporting.CrashReporter get() {
    return new com.bq.camera3.common.log.crashreporting.CrashReporter(loggerStoreProvider.get(), contextProvider.get());  }

  public static Factory<com.bq.camera3.common.log.crashreporting.CrashReporter> create(Provider<LoggerStore> loggerStoreProvider, Provider<Context> contextProvider) {
    return new CrashReporterFactory(loggerStoreProvider, contextProvider);
  }
}
