/*
 * Declares the native entry points of the dual-camera bokeh library, which ReLinker loads through
 * the app instance when this class is first initialised. The preview methods set up an engine,
 * take blur level, face data, focus point and frames, and then stop it. The snapshot methods take
 * face data and a focus point first and then run takeSnapshot, whose return of 0 the capture
 * controller treats as success.
 */
package com.bq.camera3.camera.hardware.session.output.photo.bokeh;

import com.getkeepsafe.relinker.ReLinker;
import android.graphics.Rect;

import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

public class BokehDualCameraJniInterface {
    static {
        ReLinker.loadLibrary(App.getInstance(), "bokeh-lib");
    }

    public static native int initBokehPreviewEngine(String modelPath, int masterWidth, int masterHeight, int masterSlaveWidth, int masterSlaveHeight, int masterSlaveStride);
    public static native void setBokehBlurLevel(int level);

    public static native void setBokehPreviewFaceData(Rect[] faceRectyuvs, double largestFaceRectSize);
    public static native void setBokehPreviewFocusPoint(int scaledFocusX, int scaledFocusY);
    public static native int processPreviewFrame(ByteBuffer masterY, ByteBuffer masterUV, ByteBuffer slaveBuffer, int scaledYStride, int scaledUVhStride, int scaledUVvStride, int scaledFrameWidth, int scaledFrameHeight, int masterSCameraScreenRotation, boolean isCamSwitch);
    public static native int stopBokehPreviewEngine();

    // Snapshot faces and focus point correspond to the master camera
    public static native void setBokehSnapshotFaceData(Rect[] faceRectyuvs, double largestFaceRectSize);
    public static native void setBokehSnapshotFocusPoint(int focusX, int focusY);
    /**
     * The controller passes width as the row stride for both images, the device calibration's
     * field of view, mode and path, and the active-array sizes after they are cropped to the
     * output aspect ratio.
     */
    public static native int takeSnapshot(ByteBuffer srcMasterBuffer, ByteBuffer srcSlaveBuffer, ByteBuffer dstBuffer,
                                          int masterWidth, int masterHeight, int masterRowStride,
                                          int slaveWidth, int slaveHeight, int slaveRowStride,
                                          float dXXCompParam,
                                          int calibrationVersionNumber,
                                          String calibrationFilePath,
                                          int epiOffsetMasterWidth,
                                          int epiOffsetMasterHeight,
                                          int epiOffsetSlaveWidth,
                                          int epiOffsetSlaveHeight);
}
