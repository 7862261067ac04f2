/*
 * Value object for the capture session: its status, the regular and constrained high-speed session
 * handles, a pending-restart flag and the last error. The copy constructor lets a reducer build a
 * changed state while leaving the old one untouched.
 */
package com.bq.camera3.camera.hardware.session;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;

/**
 * Mutable snapshot of the capture session, in the style of CameraState. Copying is shallow, so
 * copies share the session objects.
 */
public class SessionState {
    /**
     * A fresh state is CLOSED, so isActive and isReady are both false until OPENING or READY is
     * assigned.
     */
    public SessionStatus status = SessionStatus.CLOSED;
    public CameraCaptureSession captureSession;
    public CameraConstrainedHighSpeedCaptureSession highSpeedSession;
    public boolean restartPending = false;
    public Throwable throwable;

    public SessionState() {
    }

    /**
     * All five fields are copied here. A field added to the class must be copied here too, or
     * every copy resets it to its default.
     */
    public SessionState(SessionState state) {
        this.status = state.status;
        this.captureSession = state.captureSession;
        this.highSpeedSession = state.highSpeedSession;
        this.restartPending = state.restartPending;
        this.throwable = state.throwable;
    }

    @Override public String toString() {
        return "SessionState{" +
                "status=" + status +
                ", captureSession=" + captureSession +
                ", highSpeedSession=" + highSpeedSession +
                ", restartPending=" + restartPending +
                ", throwable=" + throwable +
                '}';
    }

    public enum SessionStatus {
        OPENING, READY, CLOSED, ERROR;

        public boolean isReady() {
            return this == READY;
        }

        /**
         * A session that is opening or open can take requests soon; CLOSED and ERROR cannot.
         */
        public boolean isActive() {
            return this == OPENING || this == READY;
        }
    }
}
