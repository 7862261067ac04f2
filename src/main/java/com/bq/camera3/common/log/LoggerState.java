/*
 * Holds where log files go and the FileLogger writing them. LoggerStore copies a state with the
 * copy constructor and changes the copy before setState.
 */
package com.bq.camera3.common.log;

import java.io.File;

/**
 * Store state object: where the log files are and the logger writing the current one, null while
 * file logging is off.
 */
public class LoggerState {

  public File logDirectory;
  public FileLogger fileLogger;

  public LoggerState() {
  }

  /**
   * Shallow copy: both states refer to the same File and FileLogger.
   */
  public LoggerState(LoggerState state) {
    logDirectory = state.logDirectory;
    fileLogger = state.fileLogger;
  }

  @Override public String toString() {
    return "LoggerState{" + "logDirectory=" + logDirectory + ", fileLogger=" + fileLogger + '}';
  }
}
