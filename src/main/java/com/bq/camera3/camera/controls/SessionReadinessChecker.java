package com.bq.camera3.camera.controls;

import com.bq.camera3.camera.hardware.CameraState;
import com.bq.camera3.camera.hardware.session.SessionState;
import com.bq.camera3.camera.hardware.session.output.video.fastmotion.MediaMergerState;

/**
 * Pure check with no state; every argument is compared by identity against enum constants, so a
 * null status simply yields false.
 */
public class SessionReadinessChecker {

	/**
	 * Method for check if Camera is ready to use:
	 * Camera session must be ready
	 * Device must be opened
	 * In fast motion mode, the media merger associated with FastMotion must not be processing
	 *
	 * @param sessionStatus currentSessionStatus
	 * @param cameraStatus currentCameraStatus
	 * @param isFastMotionMode is fast motion selected
	 * @param mediaMergerState mediaMergerState associated with fast motion mode
	 * @return boolean that indicate if Camera is ready
	 */
	public static boolean isReadyForFastMotion(SessionState.SessionStatus sessionStatus, CameraState.CameraStatus cameraStatus, boolean isFastMotionMode, MediaMergerState.MergingStatus mediaMergerState) {
		// Fast motion only adds the merger condition; outside fast motion the merger state is
		// ignored and may be any value, including PROCESSING.
		return sessionStatus == SessionState.SessionStatus.READY
				&& cameraStatus == CameraState.CameraStatus.OPENED
				&& (!isFastMotionMode || mediaMergerState != MediaMergerState.MergingStatus.PROCESSING);
	}
}
