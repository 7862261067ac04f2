/*
 * Copies user data from any action implementing IncludeCrashReportingUserDataAction into its
 * state. It turns each SendCrashReportAction into a report scheduled through the controller, with
 * the connected flag read at that moment. The connectivity flowable, reduced to changes of the
 * connected flag that turn true, sends the queued reports with the user data held then. So a
 * false, false, true sequence sends them once.
 */
package com.bq.camera3.common.log.crashreporting;

import android.content.Context;

import com.bq.camera3.camera.misc.ErrorHandlingPlugin;
import com.bq.camera3.camera.misc.SendCrashReportAction;
import com.bq.camera3.common.connectivity.ConnectivityState;
import com.bq.camera3.common.connectivity.ConnectivityStore;
import com.bq.camera3.flux.Store;

/**
 * Keeps the user data of {@link IncludeCrashReportingUserDataAction}s and hands crash reports to
 * the {@link CrashReportingController}, which sends them while there is connectivity.
 */
public class CrashReportingStore extends Store<CrashReportingState> {

  private final ConnectivityStore connectivityStore;
  private final Context context;
  private final CrashReportingController controller;

  public CrashReportingStore(ConnectivityStore connectivityStore, Context context,
      CrashReportingController controller) {
    this.connectivityStore = connectivityStore;
    this.context = context;
    this.controller = controller;
  }

  @Override public void init() {
    track(dispatcher.subscribe(IncludeCrashReportingUserDataAction.class, action -> {
      // All three fields are overwritten, so an action with null values clears earlier user data.
      CrashReportingState newState = new CrashReportingState(state());
      newState.userIdentifier = action.getUserIdentifier();
      newState.userEmail = action.getUserEmail();
      newState.username = action.getUsername();
      setState(newState);
    }));
    track(dispatcher.subscribe(SendCrashReportAction.class,
        action -> scheduleCrashJob(action.errorType)));
    // Reports kept while offline go out once connectivity comes back.
    track(connectivityStore.flowable()
        .map((ConnectivityState state) -> state.connected)
        .distinctUntilChanged()
        .filter(connected -> connected)
        .subscribe(connected -> controller.sendPendingReports(state())));
  }

  /**
   * Sends a crash report of the given type now, or once connected.
   */
  public void scheduleCrashJob(ErrorHandlingPlugin.CrashType crashType) {
    // Passes the current user data and the connected flag as they are at call time.
    controller.schedule(crashType, state(), connectivityStore.state().connected);
  }
}
