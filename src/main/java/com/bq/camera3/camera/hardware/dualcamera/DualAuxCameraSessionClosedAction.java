package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Action;

/**
 * Action to notify that aux session has been closed
 */

public class DualAuxCameraSessionClosedAction implements Action {

	/**
	 * Package-private and empty; the event carries no payload.
	 */
	DualAuxCameraSessionClosedAction() {
	}

	@Override
	public String toString() {
		return "DualAuxCameraSessionClosedAction{}";
	}

}
