/*
 * Immutable value that pairs the camera mode to open with the camera id to use, plus a readable
 * toString that prints both fields.
 */
package com.bq.camera3.camera.shortcuts;

import com.bq.camera3.camera.hardware.session.output.CameraMode;

public final class AppShortcutRequest {
    public final CameraMode outputMode;
    public final String cameraId;

    public AppShortcutRequest(CameraMode outputMode, String cameraId) {
        this.outputMode = outputMode;
        this.cameraId = cameraId;
    }

    @Override
    public String toString() {
        return "AppShortcutRequest{" +
                "outputMode=" + outputMode +
                ", cameraId=" + cameraId +
                '}';
    }
}
