package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Action;

/**
 * Action to notify of a request to start the auxiliar camera session.
 * Dispatched by : {@link DualCameraStore#trackAuxCameraChanges()}
 * Handled by : {@link DualCameraStore#trackAuxSessionChanges()}
 */

public class StartDualAuxCameraSessionAction implements Action {

	@Override
	public String toString() {
		return "StartDualAuxCameraSessionAction{}";
	}

}
