package com.bq.camera3.camera.hardware.dualcamera;

import com.bq.camera3.flux.Action;

/**
 * Action to notify that the master camera has been linked
 */

public class DualMasterCameraLinkedAction implements Action{

	@Override
	public String toString() {
		return "DualMasterCameraLinkedAction{}";
	}

}
