package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Action;

/**
 * Action to notify of a request to link the auxiliar camera
 */

public class LinkDualAuxCameraAction implements Action {

	@Override
	public String toString() {
		return "LinkDualAuxCameraAction{}";
	}

}
