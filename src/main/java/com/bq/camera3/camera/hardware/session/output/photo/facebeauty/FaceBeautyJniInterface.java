/*
 * Declares native calls for face beauty filtering: setting up and releasing a preview engine, and
 * filtering a preview frame or a captured image from a source buffer into a destination buffer,
 * each returning an int status.
 */
package com.bq.camera3.camera.hardware.session.output.photo.facebeauty;

import com.getkeepsafe.relinker.ReLinker;
import android.graphics.Rect;

import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

public class FaceBeautyJniInterface {
    static {
        // Runs when the class is first initialised, so App.getInstance() must already return the
        // application before any native call is made.
        ReLinker.loadLibrary(App.getInstance(), "facebeauty-lib");
    }

    public static native int initPreviewEngine();

    public static native int releasePreviewEngine();

    public static native int processPreviewFrame(ByteBuffer srcFrame, ByteBuffer dstFrame, Rect faceRect,
                                                 int skinWhitenningLevel, int skinWhitenningLevelSecond, int faceSlenderLevel,
                                                 int eyeEnlargementLevel, int width, int height);

    public static native int processFaceBeautyCapture(ByteBuffer inImage, ByteBuffer outImage, Rect faceRect,
                                                      int skinWhitenningLevel, int skinWhitenningLevelSecond, int faceSlenderLevel,
                                                      int eyeEnlargementLevel, int width, int height);

}
