/*
 * Value held by the face detection store: faces in preview space, bokeh faces in sensor space, a
 * frame number and an on/off status.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import android.graphics.Rect;

import java.util.ArrayList;

public class FaceDetectionState {

    public ArrayList<FaceDetected> faces;
    public ArrayList<Rect> bokehFaces;
    public long lastFrameNumber;
    public FaceDetectionStatus status;

    public FaceDetectionState() {
        reset();
    }

    /**
     * Copies the lists into new ones but shares their element objects. Replacing or clearing one
     * state's list therefore leaves the other state's list unchanged.
     */
    public FaceDetectionState(FaceDetectionState state) {
        this.faces = new ArrayList<>(state.faces);
        this.bokehFaces = new ArrayList<>(state.bokehFaces);
        this.status = state.status;
        this.lastFrameNumber = state.lastFrameNumber;
    }

    /**
     * Returns this so that a copy can be cleared and passed on in one expression, as the store
     * does with new FaceDetectionState(state()).reset().
     */
    public FaceDetectionState reset() {
        this.faces = new ArrayList<>();
        this.bokehFaces = new ArrayList<>();
        this.status = FaceDetectionStatus.DISABLED;
        this.lastFrameNumber = 0;
        return this;
    }

    public String toString() {
        return "FaceDetectionState{" +
                "facesList=" + faces +
                ", bokehFacesList=" + bokehFaces +
                ", lastFrameNumber=" + lastFrameNumber +
                ", status=" + status +
                '}';
    }

    public enum FaceDetectionStatus {
        DISABLED,
        ENABLED
    }

}
