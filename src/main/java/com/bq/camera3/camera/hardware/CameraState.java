/*
 * Mutable snapshot of the camera hardware held by CameraStore: permission flag, per-id
 * characteristics and capabilities, the open device and a lifecycle status. Each transition copies
 * the current state and edits the copy, but the copy is shallow, so maps are shared between
 * snapshots until replaced, as loadCapabilities does. CameraStatus groups its values into
 * predicates that decide whether to open, close or skip.
 */
package com.bq.camera3.camera.hardware;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class CameraState {
    /**
     * False until ActivityLaunchedAction reports granted permissions; the store checks it before
     * opening.
     */
    public boolean canOpenCamera = false;
    /**
     * Keyed by camera id; its size is compared with the profile's expected camera count.
     */
    public Map<String, CameraCharacteristics> availableCameras = new HashMap<>();
    public Map<String, CameraCapabilities> capabilities = new HashMap<>();
    public Map<String, Boolean> availabilityMap = new HashMap<>();
    public Surface targetSurface;
    public CameraDevice cameraDevice;
    public CameraStatus status = CameraStatus.CLOSED;

    public CameraState() {
    }

    public CameraState(CameraState state) {
        this.canOpenCamera = state.canOpenCamera;
        this.availableCameras = state.availableCameras;
        this.capabilities = state.capabilities;
        this.availabilityMap = state.availabilityMap;
        this.targetSurface = state.targetSurface;
        this.cameraDevice = state.cameraDevice;
        this.status = state.status;
    }

    /**
     * Leaves capabilities out of the text.
     */
    @Override public String toString() {
        return "CameraState{" +
                "canOpenCamera=" + canOpenCamera +
                ", availableCameras=" + availableCameras +
                ", availabilityMap=" + availabilityMap +
                ", targetSurface=" + targetSurface +
                ", cameraDevice=" + cameraDevice +
                ", status=" + status +
                '}';
    }

    /**
     * The two CLOSING variants tell the CameraClosedAction handler and the camera-id subscription
     * what to do after the device closes.
     */
    public enum CameraStatus {
        OPENING, CLOSING, CLOSING_TO_REOPEN, CLOSING_TO_SWITCH, OPENED, CLOSED, ERROR, SWITCHING, NOT_FOUND;

        public boolean isOpenOrOpening() {
            return this == OPENED || this == OPENING;
        }

        public boolean isOpeningOrSwitching() {
            return this == OPENING || this == SWITCHING;
        }

        /**
         * Statuses in which open returns without doing anything.
         */
        public boolean isUsable() {
            return this == OPENED || this == OPENING || this == SWITCHING;
        }

        /**
         * True for CLOSED and the three closing statuses; close returns early for all four, and
         * the camera-id subscription opens rather than reopens.
         */
        public boolean isClosed() {
            return this == CLOSED || this == CLOSING || this == CLOSING_TO_REOPEN || this == CLOSING_TO_SWITCH;
        }

        public boolean isClosedOrError() {
            return this == CLOSED || this == CLOSING || this == CLOSING_TO_REOPEN || this == CLOSING_TO_SWITCH || this == ERROR;
        }

        public boolean isClosingForSwitchOrReopen() {
            return this == CLOSING_TO_REOPEN || this == CLOSING_TO_SWITCH;
        }

        public boolean isOpen() {
            return this == OPENED;
        }

        public boolean isSwitching() {
            return this == SWITCHING;
        }

        /**
         * Every closing state, but not CLOSED itself.
         */
        public boolean isClosing() {
            return this == CLOSING || this == CLOSING_TO_REOPEN || this == CLOSING_TO_SWITCH;
        }

        /**
         * On the way between two steady states: opening, closing or switching.
         */
        public boolean isTransitioning() {
            return this == OPENING || this == SWITCHING || isClosing();
        }
    }
}
