/*
 * Builds the first state with a logs directory under the app's private files directory. On init it
 * plants a FileLogger in Timber when the device profile enables logs. The logger is kept in the
 * state so other code, such as CrashReporter, can flush it.
 */
package com.bq.camera3.common.log;

import android.content.Context;

import com.bq.camera3.flux.Store;
import com.bq.camera3.flux.StoreProperties;
import com.bq.camera3.util.DeviceUtils;

import java.io.File;

import timber.log.Timber;

/**
 * Holds the log directory and, on devices whose profile enables logs, plants a {@link FileLogger}
 * writing every Timber line into it.
 */
public class LoggerStore extends Store<LoggerState> {

  private final Context context;

  public LoggerStore(Context context) {
    this.context = context;
  }

  @Override public StoreProperties properties() {
    // Initialized first, so the other stores' start is logged too.
    return new StoreProperties(StoreProperties.VERY_HIGH_PRIORITY, false);
  }

  @Override protected LoggerState initialState() {
    final LoggerState state = new LoggerState();
    state.logDirectory = new File(context.getFilesDir(), "logs");
    return state;
  }

  @Override public void init() {
    // A second init finds the logger already in the state and returns, so this store does not
    // plant a second file tree.
    if (!DeviceUtils.getDeviceProfile().logsEnabled || state().fileLogger != null) {
      return;
    }
    final LoggerState newState = new LoggerState(state());
    newState.fileLogger = new FileLogger(newState.logDirectory);
    Timber.plant(newState.fileLogger);
    setState(newState);
  }
}
