/*
 * Immutable action carrying the aux CameraCaptureSession, which DualCameraStore stores as
 * auxCaptureSession before marking the aux session READY and requesting the cameras' link.
 */
package com.bq.camera3.camera.hardware.dualcamera;

import android.hardware.camera2.CameraCaptureSession;

import com.bq.camera3.flux.Action;

/**
 * action to notify that aux session has been opened
 */

public class DualAuxCameraSessionOpenedAction implements Action {

	public final CameraCaptureSession session;

	DualAuxCameraSessionOpenedAction(CameraCaptureSession session) {
		this.session = session;
	}

	@Override
	public String toString() {
		return "DualAuxCameraSessionOpenedAction{" +
				"session: " + session +
				'}';
	}

}
