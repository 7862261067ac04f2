/*
 * Defines what a bokeh engine must accept: enable and disable calls that return the resulting
 * state, face rectangles, a focus point, a blur level, master and slave frames to process, and a
 * lock object.
 */
package com.bq.camera3.camera.hardware.bokeh;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;

import java.util.ArrayList;

public interface BokehController {

    BokehDualCameraState enable(BokehDualCameraState state);

    BokehDualCameraState disable(BokehDualCameraState state);

    void setFaceRects(ArrayList<Rect> faceRects);

    void setFocusPoint(PointF focusPoint);

    void setBlurLevel(int blurLevel);

    void processFrames(Image masterImage, Image slaveImage);

    Object getLock();
}
