/*
 * Contract for driving the aux camera. Each state method takes the current AuxCameraState and
 * returns the state to store, and the closing flag gates opens that are still in flight.
 */
package com.bq.camera3.camera.hardware.auxcamera;

import android.media.ImageReader;
import android.util.Size;

public interface AuxCameraController {

    AuxCameraState open(AuxCameraState state);

    AuxCameraState close(AuxCameraState state);

    AuxCameraState createSession(AuxCameraState state);

    AuxCameraState closeSession(AuxCameraState state);

    void startRepeating(AuxCameraState state);

    ImageReader createImageReader(String cameraId, Size size);

    void setClosing(boolean closing);

    boolean isClosing();
}
