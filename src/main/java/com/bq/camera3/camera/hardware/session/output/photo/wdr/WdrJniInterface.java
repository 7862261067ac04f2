/*
 * Exposes the native WDR filter and loads its library through ReLinker when the class is first
 * initialised, before applyWdr can run.
 */
package com.bq.camera3.camera.hardware.session.output.photo.wdr;

import com.getkeepsafe.relinker.ReLinker;
import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

public class WdrJniInterface {
    static {
        // The WDR natives live in the HDR engine's library.
        ReLinker.loadLibrary(App.getInstance(), "hdr-lib");
    }

    /**
     * WdrProcessor treats a return of 0 as success and any other value as failure.
     */
    public static native int applyWdr(ByteBuffer in, ByteBuffer out, int sigma, int shadowcontrast, int hightlightContrast, int gain, int width, int height);
}
