/*
 * Checks the app's logging and analytics on a launched camera screen. Crash reports are held while
 * the device is offline and sent once a network comes back, and an uncaught exception on any
 * thread is reported too. The report flushes the log file. A start, a photo and a setting change
 * each leave their analytics events and performance traces. Each source is read back through
 * Robolectric's ShadowLog by tag, so the assertions compare logged message text. Connectivity is
 * faked through the shadow ConnectivityManager plus the system broadcast, which the
 * ConnectivityStore picks up.
 */
package com.bq.camera3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.settings.ChangeSettingAction;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.app.App;
import com.bq.camera3.common.connectivity.ConnectivityState;
import com.bq.camera3.common.connectivity.ConnectivityStore;
import com.bq.camera3.common.log.LoggerState;
import com.bq.camera3.common.log.LoggerStore;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's log file, crash reports kept while offline and sent once connected, the
 * analytics events and performance traces of a start, a photo and a setting change, and the
 * connectivity broadcast reaching its store.
 */
@RunWith(RobolectricTestRunner.class)
public class LogsAndAnalyticsTest {

  /**
   * Gives only the message text of every line logged under the tag so far, in the order it was
   * logged.
   */
  private static List<String> logs(String tag) {
    return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
  }

  private static void setConnected(boolean connected) {
    Context app = RuntimeEnvironment.getApplication();
    ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A connected Wi-Fi network or no network at all; either way the connectivity broadcast has to
    // follow, because the store reacts to the broadcast and not to the manager's state.
    shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED) : null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // The broadcast is delivered on the main looper, so the looper has to run before a test reads
    // ConnectivityStore.
    Launch.runLooper(100);
  }

  @Test
  public void aCameraFailureOfflineIsReportedOnceConnectedAndTheLogFileGrows() throws Exception {
    ActivityController<Activity> controller = CameraPreviewTest.launch();
    // The offline state is set before the failure so that the crash report raised by it has to
    // wait for a network.
    setConnected(false);
    ConnectivityState connectivity = CameraPreviewTest.state(ConnectivityStore.class);
    assertFalse(connectivity.connected);

    // The back camera goes away while the app is in the background: the error is handled.
    controller.pause();
    // Letting the looper run while paused gives the camera time to close before its device is
    // removed, so the failure only shows on resume.
    Launch.runLooper(500);
    CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CAMERA_SERVICE);
    shadowOf(manager).removeCamera("0");
    controller.resume();
    Launch.runUntil(() -> ((CameraState) CameraPreviewTest.state(CameraStore.class)).status
        == CameraState.CameraStatus.ERROR, 5000);
    assertEquals(CameraState.CameraStatus.ERROR, ((CameraState) CameraPreviewTest.state(CameraStore.class)).status);
    // Offline, the error must not have been sent yet.
    assertTrue(logs("Crashlytics").isEmpty());

    setConnected(true);
    connectivity = CameraPreviewTest.state(ConnectivityStore.class);
    assertTrue(connectivity.connected && connectivity.usingWifi);
    // Coming online sends exactly the one report that was held back.
    assertEquals(1, logs("Crashlytics").size());
    // An uncaught exception is reported as well, before the runtime's handler gets it.
    Thread thread = new Thread(() -> {
      throw new IllegalStateException("uncaught");
    });
    thread.start();
    thread.join();
    assertEquals(2, logs("Crashlytics").size());
    // The thread's exception was recorded by Launch in CRASHES; the assertion checks it is there,
    // and removing it keeps it out of the list that later checks read.
    assertTrue(Launch.CRASHES.remove(Launch.CRASHES.get(Launch.CRASHES.size() - 1)));

    // The report flushed the log file, which holds the app's lines up to the failure.
    LoggerState logger = CameraPreviewTest.state(LoggerStore.class);
    // Exactly one log file is expected in the logger's directory, so a second file from a rotation
    // or another session would fail the test.
    File[] files = logger.logDirectory.listFiles();
    assertEquals(1, files.length);
    String text = new String(java.nio.file.Files.readAllBytes(files[0].toPath()));
    // Either line proves that the file was written up to the camera failure; which one appears
    // depends on where the failure is caught.
    assertTrue(text.contains("CameraFailedAction") || text.contains("Open camera failed"));
  }

  @Test
  public void aStartAPhotoAndASettingChangeGiveTheirTracesAndEvents() throws Exception {
    Activity activity = PhotoCaptureTest.start();
    PhotoCaptureTest.takePhoto(activity);
    App.getInstance().getAppComponent().getDispatcher()
        .dispatch(ChangeSettingAction.withValue(Settings.EnableSounds.class, false));
    // The setting change is dispatched straight to the dispatcher rather than through the settings
    // screen, and the looper run lets its analytics event be logged.
    Launch.runLooper(500);

    List<String> events = logs("FirebaseAnalytics");
    // The user id event must carry the id that FirebaseInstanceId gives, so the analytics user is
    // that instance.
    assertTrue(events.contains("user id " + com.google.firebase.iid.FirebaseInstanceId.getInstance().getId()));
    String photo = events.stream().filter(line -> line.startsWith("event photo ")).findFirst().get();
    assertTrue(photo.contains("photo_mode=auto") && photo.contains("taken_with_key=shutter_button"));
    // The switch turned the sounds off.
    assertTrue(events.contains("event setting_modified Bundle[{to=0, from=1, setting=EnableSounds}]"));

    List<String> traces = logs("FirebasePerformance");
    // The start trace ran from the activity's creation to the first preview frame.
    assertTrue(traces.stream().anyMatch(line -> line.startsWith("trace open took ")
        && line.endsWith("{camera=rear, mode=photo, submode=auto, start=cold}")));
    assertTrue(traces.stream().anyMatch(line -> line.startsWith("trace take_picture took ")));
  }
}
