/*
 * Keeps the capture session state in a flux store. Each change is computed by SessionController
 * from the current state or a copy of it. init wires four groups of listeners: dispatched session
 * actions, combined camera and preview updates, camera mode and camera id settings, and the video
 * recorder's release flag. A restartPending flag ties them together. A close for restart sets it,
 * and while it is set, updates from the combined camera and preview stream are ignored. A
 * try-start action, a session open or a camera-opened event clears it.
 */
package com.bq.camera3.camera.hardware.session;

import android.annotation.SuppressLint;

import com.bq.camera3.camera.hardware.CameraOpenedAction;
import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.CameraStore;
import com.bq.camera3.camera.hardware.session.output.CameraMode;
import com.bq.camera3.camera.hardware.session.output.video.VideoStore;
import com.bq.camera3.camera.preview.PreviewStore;
import com.bq.camera3.camera.settings.Settings;
import com.bq.camera3.camera.settings.SettingsStore;
import com.bq.camera3.flux.FluxUtil;
import com.bq.camera3.flux.Store;

import dagger.Lazy;

public class SessionStore extends Store<SessionState> {

  private final CameraStore cameraStore;
  /**
   * The preview and video stores are wrapped in Lazy and resolved only when init subscribes to
   * them.
   */
  private final Lazy<PreviewStore> previewStore;
  private final Lazy<VideoStore> videoStore;
  private final SettingsStore settingsStore;
  private final SessionController sessionController;

  public SessionStore(CameraStore cameraStore, Lazy<PreviewStore> previewStore,
      Lazy<VideoStore> videoStore, SettingsStore settingsStore, SessionController sessionController) {
    this.cameraStore = cameraStore;
    this.previewStore = previewStore;
    this.videoStore = videoStore;
    this.settingsStore = settingsStore;
    this.sessionController = sessionController;
  }

  /**
   * Nothing is tracked until init runs; each call adds a fresh set of subscriptions.
   */
  @Override
  public void init() {
    trackSessionActions();
    trackAppFlowChanges();
    trackSettingsChanges();
    trackVideoChanges();
  }

  @SuppressLint("CheckResult")
  private void trackSessionActions() {
    // Closes the session once per switch of the camera to closed. A status sequence of closed,
    // closed, open, closed maps to true, true, false, true. distinctUntilChanged leaves true,
    // false, true, and the filter keeps two trues, so there are two closes.
    cameraStore.flowable().map(s -> s.status.isClosed()).distinctUntilChanged()
        .filter(closed -> closed).subscribe(closed -> setState(sessionController.closeSession(state())));

    // Works on a new SessionState built from the current one, clearing restartPending so the
    // reconcile stream in trackAppFlowChanges is active again.
    dispatcher.subscribe(75, CameraOpenedAction.class, openedAction -> {
      SessionState newState = new SessionState(state());
      newState.restartPending = false;
      setState(sessionController.reconcile(newState));
    });

    // Every start attempt clears restartPending before asking the controller to start.
    dispatcher.subscribe(25, TryStartSessionAction.class).subscribe(action -> {
      SessionState newState = new SessionState(state());
      newState.restartPending = false;
      setState(sessionController.startSession(newState));
    });

    // From CLOSED a restart only needs a start. From any other status, restartSession closes with
    // restartPending set and then dispatches TryStartSessionAction.
    dispatcher.subscribe(RestartSessionAction.class).subscribe(action -> {
      if (state().status == SessionState.SessionStatus.CLOSED) {
        SessionState newState = new SessionState(state());
        newState.restartPending = false;
        setState(sessionController.startSession(newState));
      } else {
        restartSession(state());
      }
    });

    // The filter turns repeat failures while already in ERROR into no-ops, keeping the first
    // throwable. The controller closes first; the status it returns is then overwritten with
    // ERROR.
    dispatcher.subscribe(SessionFailedAction.class)
        .filter(action -> state().status != SessionState.SessionStatus.ERROR).subscribe(action -> {
      SessionState newState = new SessionState(state());
      SessionState errorState = sessionController.closeSession(newState);
      errorState.status = SessionState.SessionStatus.ERROR;
      errorState.throwable = action.throwable;
      setState(errorState);
    });

    // Unlike the other handlers, this passes the current state object itself and leaves
    // restartPending as it is.
    dispatcher.subscribe(SessionClosedAction.class, action -> setState(sessionController
        .closeSession(state())));

    // Open notifications arriving while the camera is not OPENED are dropped, so they never mark
    // the store READY.
    dispatcher.subscribe(SessionOpenedAction.class)
        .filter(openedAction -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
        .subscribe(opened -> {
          SessionState newState = new SessionState(state());
          newState.status = SessionState.SessionStatus.READY;
          newState.captureSession = opened.session;
          newState.restartPending = false;
          setState(newState);
        });
    // Same as the regular open path, but it fills highSpeedSession instead of captureSession.
    dispatcher.subscribe(HighSpeedSessionOpenedAction.class)
        .filter(openedAction -> cameraStore.state().status == CameraState.CameraStatus.OPENED)
        .subscribe(opened -> {
          SessionState newState = new SessionState(state());
          newState.status = SessionState.SessionStatus.READY;
          newState.highSpeedSession = opened.highSpeedSession;
          newState.restartPending = false;
          setState(newState);
        });
  }

  @SuppressLint("CheckResult")
  private void trackAppFlowChanges() {
    // Reconciles on each combined camera or preview emission, except while a restart is pending.
    // This keeps those updates from reconciling a session closed for restart until the flag is
    // cleared.
    FluxUtil.combined(cameraStore, previewStore.get()).filter(ignored -> !state().restartPending)
        .subscribe(stores -> setState(sessionController.reconcile(state())));
  }

  @SuppressLint("CheckResult")
  private void trackSettingsChanges() {
    // A mode change closes with restart pending only if the camera is not closed and the settings
    // state asks for it. Nothing here dispatches the start.
    settingsStore.flowable().map(s -> s.getValueOf(Settings.CameraMode.class)).distinctUntilChanged()
        .filter(mode -> !cameraStore.state().status.isClosed()
            && settingsStore.state().needRestartSessionAfterModeChange)
        .subscribe(mode -> closeSessionWithPendingRestart(state()));

    // skip(1) ignores the first id reported. Ids 0, 0, 1 become 0, 1 after distinctUntilChanged,
    // then just 1, giving one close.
    settingsStore.flowable().map(s -> s.getValueOf(Settings.CameraId.class)).distinctUntilChanged().skip(1L)
        .subscribe(cameraId -> setState(sessionController.closeSession(state())));
  }

  private void trackVideoChanges() {
    // Only emissions while the current camera mode is video are considered.
    videoStore.get().flowable()
        .filter(state ->((CameraMode)settingsStore.getValueOf(Settings.CameraMode.class)).isVideo())
        .map(s -> s.isRecorderReleasedForRestart)
        .distinctUntilChanged()
        .scan((prev, current) -> {
            // Without a seed, scan emits the first flag unchanged, so an initial true closes
            // nothing. After that, false to true closes with restart pending, and true to false
            // dispatches a start.
            if (prev == current) {
                return current;
            } else if (!prev && current) {
                closeSessionWithPendingRestart(state());
            } else if (prev && !current) {
                dispatcher.dispatchOnUi(new TryStartSessionAction());
            }

            return current;
            }
        )
        .subscribe();
  }

  /**
   * The flag is set on a copy before the controller sees it, so the closing state already carries
   * restartPending.
   */
  private void closeSessionWithPendingRestart(SessionState currentState) {
    SessionState newState = new SessionState(currentState);
    newState.restartPending = true;
    setState(sessionController.closeSession(newState));
  }

  /**
   * The close is published before the start action is dispatched; the start handler then clears
   * restartPending.
   */
  private void restartSession(SessionState currentState) {
    closeSessionWithPendingRestart(currentState);
    dispatcher.dispatchOnUi(new TryStartSessionAction());
  }

  /**
   * Answered by the controller alone; the store's own state is not consulted.
   */
  public boolean isSessionSafe() {
    return sessionController.isSafe();
  }

  /**
   * Plain provider methods: one returns the store as a generic Store<?>, the other returns the
   * given SessionControllerImpl as the SessionController.
   */
  public static class SessionStoreModule {

    static Store<?> provideSessionStore(SessionStore store) {
      return store;
    }

    public SessionController provideSessionController(SessionControllerImpl sessionController) {
      return sessionController;
    }
  }

}
