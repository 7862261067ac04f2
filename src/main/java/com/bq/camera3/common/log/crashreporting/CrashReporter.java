/*
 * Builds one Crashlytics exception per crash. It reads the current FileLogger from LoggerStore's
 * state and flushes it when file logging is on. It then logs a CrashReport whose message names the
 * crash type, package, device maker and model, and user identifier.
 */
package com.bq.camera3.common.log.crashreporting;

import android.content.Context;
import android.os.Build;

import com.bq.camera3.camera.misc.ErrorHandlingPlugin;
import com.bq.camera3.common.log.FileLogger;
import com.bq.camera3.common.log.LoggerStore;
import com.crashlytics.android.Crashlytics;

/**
 * Sends one crash report to Crashlytics, with the device, the app package and the user data,
 * after flushing the current log file so it holds everything logged up to the crash.
 */
public class CrashReporter {

  private final LoggerStore loggerStore;
  private final Context context;

  public CrashReporter(LoggerStore loggerStore, Context context) {
    this.loggerStore = loggerStore;
    this.context = context;
  }

  public void report(ErrorHandlingPlugin.CrashType crashType, CrashReportingState userData) {
    // Null while file logging is off, and then there is nothing to flush.
    final FileLogger fileLogger = loggerStore.state().fileLogger;
    if (fileLogger != null) {
      fileLogger.flush();
    }
    // A null userIdentifier appears as the text null in the message.
    Crashlytics.logException(new CrashReport(crashType + " crash in " + context.getPackageName()
        + " on " + Build.MANUFACTURER + " " + Build.MODEL + ", user " + userData.userIdentifier));
  }

  /**
   * What Crashlytics is given for each report.
   */
  static final class CrashReport extends Exception {
    CrashReport(String message) {
      super(message);
    }
  }
}
