/*
 * Callback contract that receives images and blur values, maps an old single-camera state to a new
 * one per frame or result, and exposes a lock object.
 */
package com.bq.camera3.camera.hardware.bokeh;

import android.media.Image;

public interface BokehFrameListener {

    void onImage(Image image);
    BokehSingleCameraState onFrame(BokehSingleCameraState old);
    void onBlurLevel(int blurValue);
    BokehSingleCameraState onResult(BokehSingleCameraState old);
    Object getLock();
}
