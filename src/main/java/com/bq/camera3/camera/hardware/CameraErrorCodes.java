/*
 * Turns the integer error codes reported to a camera device state callback into text: a
 * constant-style name for logs and a readable sentence for failure causes. Both methods map the
 * same five codes and never return null, because unmatched codes fall through to a default that
 * embeds the number.
 */
package com.bq.camera3.camera.hardware;

import android.hardware.camera2.CameraDevice;

/**
 * Names for the error codes of CameraDevice.StateCallback.onError, for logs and failure causes.
 */
public final class CameraErrorCodes {

    private CameraErrorCodes() {
    }

    /**
     * Any other code, for example 42, becomes "UNKNOWN_ERROR_42", so distinct unknown codes stay
     * distinguishable in logs.
     */
    public static String getErrorName(int error) {
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                return "ERROR_CAMERA_IN_USE";
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                return "ERROR_MAX_CAMERAS_IN_USE";
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                return "ERROR_CAMERA_DISABLED";
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                return "ERROR_CAMERA_DEVICE";
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                return "ERROR_CAMERA_SERVICE";
            default:
                return "UNKNOWN_ERROR_" + error;
        }
    }

    /**
     * Covers the same cases as getErrorName, so a code added there needs a matching case here to
     * avoid the generic fallback sentence.
     */
    public static String describe(int error) {
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                return "The camera device is in use already";
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                return "Too many other open camera devices";
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                return "The camera is disabled by a device policy";
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                return "The camera device has encountered a fatal error";
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                return "The camera service has encountered a fatal error";
            default:
                return "Unknown camera error " + error;
        }
    }
}
