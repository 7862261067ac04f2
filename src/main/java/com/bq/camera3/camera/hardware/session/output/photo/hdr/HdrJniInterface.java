/*
 * Declares the native HDR merge of several input buffers into one output, with optional
 * deghosting, and loads its library when the class is first used.
 */
package com.bq.camera3.camera.hardware.session.output.photo.hdr;

import com.getkeepsafe.relinker.ReLinker;
import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

public class HdrJniInterface {
    static {
        ReLinker.loadLibrary(App.getInstance(), "hdr-lib");
    }

    public static native int applyHdr(ByteBuffer[] inImages, ByteBuffer outImage, int width, int height, boolean applyDeghost);
}
