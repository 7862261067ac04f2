package com.bq.camera3.camera.hardware.dualcamera;

import android.hardware.camera2.CameraDevice;

import com.bq.camera3.flux.Action;

/**
 * Action to notify that the aux camera has been opened
 */

public class DualAuxCameraOpenedAction implements Action {

	/**
	 * Read by the store only when a capture is not in progress and the primary camera is open;
	 * otherwise it is closed right away.
	 */
	public final CameraDevice camera;

	public DualAuxCameraOpenedAction(CameraDevice camera) {
		this.camera = camera;
	}

	@Override
	public String toString() {
		// Calls getId on the camera, so logging this action with a null camera would throw.
		return "DualAuxCameraOpenedAction{" +
				"camera=" + camera.getId() +
				'}';
	}

}
