/*
 * Holds one detected face: its bounding rectangle and an integer score, both set in the
 * constructor. Only the bounds are exposed by a getter, while toString prints both.
 */
package com.bq.camera3.camera.hardware.focusandexposure.facedetection;

import android.graphics.RectF;

public class FaceDetected {
  private int score = 0;
  private RectF bounds; // left, top, right, bottom

  public FaceDetected(RectF bounds, int score) {
    this.score = score;
    this.bounds = bounds;
  }

  public RectF getBounds() {
    return bounds;
  }

  @Override public String toString() {
    return "FaceDetected{" +
        "bounds=" + bounds +
        ", score=" + score +
        '}';
  }
}
