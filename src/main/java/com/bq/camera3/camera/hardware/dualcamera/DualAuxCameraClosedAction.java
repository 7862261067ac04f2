package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Action;

/**
 * Action to notify that the aux camera was closed
 */

public class DualAuxCameraClosedAction implements Action {

	/**
	 * Carries no data; only its arrival matters to the store, which then drops the aux camera,
	 * session and slave readers.
	 */
	@Override
	public String toString() {
		return "DualAuxCameraClosedAction{}";
	}

}
