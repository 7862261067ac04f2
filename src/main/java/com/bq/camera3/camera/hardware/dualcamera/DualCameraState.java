/*
 * Holds the dual-camera status plus the image readers, aux session and aux device that the
 * controller's transitions read and copy. The copy constructor is shallow: readers, session and
 * device are shared between a state and its copies, so closing one of them affects every copy.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.media.ImageReader;

public class DualCameraState {

    public DualStatus dualStatus;
    public ImageReader imageReaderMasterSnapshot;
    public ImageReader imageReaderSlaveSnapshot;
    public ImageReader imageReaderMasterPreview;
    public ImageReader imageReaderSlavePreview;
    public CameraCaptureSession auxCaptureSession;
    public CameraDevice auxCameraDevice;
    /**
     * These two fields are package-private, so only code in this package can read or set the aux
     * camera and session statuses.
     */
    AuxCameraStatus auxCameraStatus;
    AuxSessionStatus auxSessionStatus;

    /**
     * auxCameraDevice is not assigned here and keeps Java's default of null.
     */
    public DualCameraState() {
        dualStatus = DualStatus.CAMERAS_UNLINKED;
        imageReaderMasterSnapshot = null;
        imageReaderSlaveSnapshot = null;
        imageReaderMasterPreview = null;
        imageReaderSlavePreview = null;
        auxCaptureSession = null;
        auxCameraStatus = AuxCameraStatus.CLOSED;
        auxSessionStatus = AuxSessionStatus.CLOSED;
    }

    DualCameraState(DualCameraState s) {
        dualStatus = s.dualStatus;
        imageReaderMasterSnapshot = s.imageReaderMasterSnapshot;
        imageReaderSlaveSnapshot = s.imageReaderSlaveSnapshot;
        imageReaderMasterPreview = s.imageReaderMasterPreview;
        imageReaderSlavePreview = s.imageReaderSlavePreview;
        auxCaptureSession = s.auxCaptureSession;
        auxCameraStatus = s.auxCameraStatus;
        auxSessionStatus = s.auxSessionStatus;
        auxCameraDevice = s.auxCameraDevice;
    }

    @Override
    public String toString() {
        return "DualCameraState{" +
                "dualStatus=" + dualStatus +
                ", imageReaderMasterSnapshot=" + imageReaderMasterSnapshot +
                ", imageReaderSlaveSnapshot=" + imageReaderSlaveSnapshot +
                ", imageReaderMasterPreview=" + imageReaderMasterPreview +
                ", imageReaderSlavePreview=" + imageReaderSlavePreview +
                ", auxCaptureSession=" + auxCaptureSession +
                ", auxCameraStatus=" + auxCameraStatus +
                ", auxSessionStatus=" + auxSessionStatus +
                ", auxCameraDevice=" + auxCameraDevice +
                '}';
    }

    public enum DualStatus {
        CAMERAS_UNLINKED, AUX_LINKED, CAMERAS_LINKED, ERROR
    }

    public enum AuxCameraStatus {
        OPENING, OPENED, CLOSED, ERROR;

        /**
         * True for OPENING and OPENED, false for CLOSED and ERROR. This is what stops
         * onPrimaryCameraOpened from starting a second open.
         */
        public boolean isActive() {
            return this == OPENED || this == OPENING;
        }
    }

    public enum AuxSessionStatus {
        READY, CLOSED, ERROR
    }
}
