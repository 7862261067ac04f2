/*
 * Collects Timber log lines in one file per logger instance, named when the logger is built. log
 * opens the writer on first use, in append mode, and writes one formatted line; flush pushes the
 * buffer out. Both are synchronized on the logger, so lines from several threads don't interleave.
 */
package com.bq.camera3.common.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * A Timber tree that writes every log line to a {@code camera-<date>.txt} file in the log
 * directory. Lines are buffered; {@link #flush()} makes them reach the disk.
 */
public class FileLogger extends Timber.Tree {

  private final File file;
  private BufferedWriter writer;

  public FileLogger(File logDirectory) {
    logDirectory.mkdirs();
    final String date = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
    file = new File(logDirectory, "camera-" + date + ".txt");
  }

  @Override protected synchronized void log(int priority, String tag, String message,
      Throwable t) {
    try {
      if (writer == null) {
        // Opened lazily, so a logger that never logs creates no file.
        writer = new BufferedWriter(new FileWriter(file, true));
      }
      final String time =
          new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
      writer.write(String.format(Locale.US, "%s %s/%s: %s", time, levelOf(priority), tag,
          message));
      writer.newLine();
    } catch (IOException e) {
      // A failed write is only reported to logcat; that line is lost and logging carries on.
      Log.w("FileLogger", "Cannot write to " + file, e);
    }
  }

  /**
   * Writes the buffered lines to the current log file.
   */
  public synchronized void flush() {
    if (writer == null) {
      // Nothing has been logged yet, so there is no writer to flush.
      return;
    }
    try {
      writer.flush();
    } catch (IOException e) {
      Log.w("FileLogger", "Cannot flush " + file, e);
    }
  }

  private static String levelOf(int priority) {
    switch (priority) {
      case Log.VERBOSE:
        return "V";
      case Log.DEBUG:
        return "D";
      case Log.INFO:
        return "I";
      case Log.WARN:
        return "W";
      case Log.ERROR:
        return "E";
      default:
        // Log.ASSERT and any unknown priority both show as A.
        return "A";
    }
  }
}
