package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Action;

/**
 * action to notify that aux session has failed
 */

public class DualAuxCameraSessionFailedAction implements Action {

	/**
	 * Free-form reason text, only shown in toString.
	 */
	public final String cause;

	/**
	 * The store handles this by clearing the aux session and marking both session and dual status
	 * as ERROR.
	 */
	DualAuxCameraSessionFailedAction(String cause) {
		this.cause = cause;
	}

	@Override
	public String toString() {
		return "DualAuxCameraSessionFailedAction{" +
				"cause=" + cause +
				'}';
	}

}
