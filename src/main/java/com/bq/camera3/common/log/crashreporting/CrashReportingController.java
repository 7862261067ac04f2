/*
 * Sends a crash report at once while connected; otherwise it queues only the crash type.
 * sendPendingReports later sends each queued type in order and empties the queue. Both methods are
 * synchronized, so a schedule arriving while queued reports are being sent waits until the queue
 * is cleared.
 */
package com.bq.camera3.common.log.crashreporting;

import com.bq.camera3.camera.misc.ErrorHandlingPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides when crash reports are sent: at once while connected, else kept until connectivity
 * comes back.
 */
public class CrashReportingController {

  private final CrashReporter crashReporter;
  private final List<ErrorHandlingPlugin.CrashType> pendingReports = new ArrayList<>();

  public CrashReportingController(CrashReporter crashReporter) {
    this.crashReporter = crashReporter;
  }

  public synchronized void schedule(ErrorHandlingPlugin.CrashType crashType,
      CrashReportingState userData, boolean connected) {
    if (connected) {
      crashReporter.report(crashType, userData);
    } else {
      pendingReports.add(crashType);
    }
  }

  /**
   * Queued reports carry the user data passed now, not the data at crash time. clear runs only
   * after every report returned, so an exception from report leaves the whole list queued.
   */
  public synchronized void sendPendingReports(CrashReportingState userData) {
    for (ErrorHandlingPlugin.CrashType crashType : pendingReports) {
      crashReporter.report(crashType, userData);
    }
    pendingReports.clear();
  }
}
