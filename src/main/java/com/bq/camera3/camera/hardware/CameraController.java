/*
 * Contract between CameraStore and the camera hardware: each open, close, reopen, switch or
 * capability call takes the current CameraState and returns the state the store should keep, while
 * the closeRequested flag is shared between pause and resume handling and the open path.
 */
package com.bq.camera3.camera.hardware;

public interface CameraController {

    CameraState open(CameraState state);

    void setCloseRequested(boolean closeRequested);

    boolean isCloseRequested();

    CameraState openForSwitch(CameraState cameraState);

    CameraState close(CameraState state);

    CameraState reopen(CameraState state);

    CameraState closeForSwitch(CameraState state);

    CameraState loadCapabilities(CameraState state);
}
