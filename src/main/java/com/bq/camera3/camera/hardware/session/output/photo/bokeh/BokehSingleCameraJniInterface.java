/*
 * Declares the native entry points of the single-camera bokeh library, loaded by ReLinker on class
 * init: start an engine at a size, set blur, process frames or a rotated snapshot between buffers,
 * then finish.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.getkeepsafe.relinker.ReLinker;
import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

public class BokehSingleCameraJniInterface {

    static {
        ReLinker.loadLibrary(App.getInstance(), "bokeh-singlecam-lib");
    }

    public static native int initEngine(int width, int height);
    public static native void setBokehBlurLevel(int level);

    public static native int processFrame(ByteBuffer inputBuffer, ByteBuffer outputBuffer, int width, int height, int rowStride);
    public static native int takeSnapshot(ByteBuffer inpytBuff, ByteBuffer outputBuffer, int width, int height, int rowStride, int rotation);

    public static native int finishEngine();
}
