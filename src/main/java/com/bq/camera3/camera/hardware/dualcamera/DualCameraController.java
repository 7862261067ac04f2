package com.bq.camera3.camera.hardware.dualcamera;

import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import java.util.concurrent.BlockingDeque;

/**
 * Controller for dual camera fsm
 */

public interface DualCameraController {
	// dual camera mode related methods
	void setPaused(boolean paused);
	/**
	 * True while the aux camera is being opened or closed; the store then declines to start new
	 * aux work.
	 */
	boolean isAuxCameraBusy();

	/**
	 * Returns a new state rather than changing its argument; the store always calls setState with
	 * the result.
	 */
	DualCameraState closePrimaryCamera(DualCameraState state);

	ImageReader createImageReader(String masterCamera, Size imageReaderSize);

	/**
	 * A null queue means images are not retained.
	 */
	ImageReader createQueueImageReader(BlockingDeque<Image> masterLastImagesQueue, Size previewSizeFor);

	DualCameraState startAuxSession(DualCameraState state);

	// called when the primary session is opened
	DualCameraState onPrimarySessionOpened(DualCameraState dualCameraState);

	// called when the primary camera is opened
	DualCameraState onPrimaryCameraOpened(DualCameraState state);

	DualCameraState linkAuxCamera(DualCameraState state);

	void applyCaptureSettings(DualCameraState state);
}
