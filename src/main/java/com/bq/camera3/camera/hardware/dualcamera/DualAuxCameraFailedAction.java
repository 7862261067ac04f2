package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Action;

/**
 * Action to notify that the aux camera failed
 */

public class DualAuxCameraFailedAction implements Action {

	/**
	 * Free-form reason text, only shown in toString.
	 */
	public final String cause;

	/**
	 * Package-private, so only code in this package can report an aux camera failure.
	 */
	DualAuxCameraFailedAction(String cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return "DualAuxCameraFailedAction{" +
				"cause=" + cause +
				'}';
	}

}
