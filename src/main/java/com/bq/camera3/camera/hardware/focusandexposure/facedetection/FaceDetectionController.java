/*
 * Contract for turning a frame's face array, together with the current detection state, into face
 * regions for the store.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import android.hardware.camera2.params.Face;

import com.bq.camera3.camera.hardware.focusandexposure.common3a.FaceRegionsResult;

/**
 * Detects faces.
 */
public interface FaceDetectionController {

    FaceRegionsResult detectFaces(FaceDetectionState currentState,
                                  Face[] faceBlocks);
}
