/*
 * Groups two field markers kept at runtime so reflection can read them: one puts a field's values
 * in the log, the other leaves the field out.
 */
package com.bq.camera3.common.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The markers plugins put on their fields for logging.
 */
public final class LoggerPlugin {

  /**
   * Never instantiated; only the nested annotations are used.
   */
  private LoggerPlugin() {
  }

  /**
   * Marks a field whose values are logged.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface Loggable {
  }

  /**
   * Marks a field that is left out of logging.
   */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.FIELD)
  public @interface LoggingIgnore {
  }
}
