/*
 * Contract SessionStore uses to compute each new session state: every state method returns the
 * state to publish.
 */
package com.bq.camera3.camera.hardware.session;

public interface SessionController {
  SessionState reconcile(SessionState state);

  boolean isSafe();

  SessionState startSession(SessionState startingSessionState);

  SessionState closeSession(SessionState closingSessionState);
}
