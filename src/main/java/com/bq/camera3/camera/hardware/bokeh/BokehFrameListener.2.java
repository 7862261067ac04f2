package com.bq.camera3.camera.hardware.bokeh;

import android.media.Image;

/**
 * Store-facing contract of the bokeh engine. The state methods return a new state and leave the
 * input as it was.
 */
public interface BokehFrameListener {

    BokehSingleCameraState onFrame(BokehSingleCameraState state);

    BokehSingleCameraState onResult(BokehSingleCameraState state);

    void onImage(Image image);

    void onBlurLevel(int blurLevel);

    Object getLock();

}
