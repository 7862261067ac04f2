/*
 * Holds the mutable state of the auxiliary camera: its device, capture session and image reader,
 * plus the open status and the session status.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;

public class AuxCameraState {
    public AuxCameraStatus auxCameraStatus;
    public AuxSessionStatus auxSessionStatus;
    public CameraDevice auxCameraDevice;
    public CameraCaptureSession auxCaptureSession;
    public ImageReader imageReader;

    /**
     * A fresh state starts with both statuses CLOSED and no reader or session; auxCameraDevice
     * keeps Java's default null.
     */
    public AuxCameraState() {
        this.imageReader= null;
        this.auxCameraStatus=AuxCameraStatus.CLOSED;
        this.auxSessionStatus=AuxSessionStatus.CLOSED;
        this.auxCaptureSession=null;
    }

    /**
     * Shallow copy: the device, session and reader references are shared with the source, so
     * closing one through either object affects both.
     */
    AuxCameraState(AuxCameraState auxCameraState) {
        this.imageReader = auxCameraState.imageReader;
        this.auxCameraDevice = auxCameraState.auxCameraDevice;
        this.auxCaptureSession = auxCameraState.auxCaptureSession;
        this.auxCameraStatus=auxCameraState.auxCameraStatus;
        this.auxSessionStatus=auxCameraState.auxSessionStatus;
    }

    @Override
    public String toString() {
        return "AuxCameraState{" +
                "imageReaderAuxSnapshot=" + imageReader +
                ", auxCameraStatus=" + auxCameraStatus +
                ", auxSessionStatus=" + auxSessionStatus +
                ", auxCameraDevice=" + auxCameraDevice +
                ", auxCaptureSession=" + auxCaptureSession +
                '}';
    }

    public enum AuxCameraStatus{
        OPENING, OPENED, CLOSED, ERROR;

        /**
         * OPENING counts as active, so a camera that is still opening is treated like an opened
         * one; CLOSED and ERROR are inactive.
         */
        public boolean isActive() {
            return (this == OPENED) || (this == OPENING);
        }
    }

    public enum AuxSessionStatus{
        READY,  CLOSED, ERROR
    }
}
