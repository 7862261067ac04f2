package com.bq.camera3.camera.hardware.session.output.photo.photosolid;

import com.getkeepsafe.relinker.ReLinker;
import com.bq.camera3.camera.app.App;

import java.nio.ByteBuffer;

/**
 * Static entry points into the native photosolid library; every method is native, so the library
 * must be loaded before any of them is called.
 */
public class PhotosolidJniInterface {

    static {
        // Loads the native library once, when the class is first touched; a native call made
        // before this would fail to link.
        ReLinker.loadLibrary(App.getInstance(), "photosolid-lib");
    }

    /**
     * get photosolid native buffer size
     * @param width width image
     * @param height height image
     * @param imageFormat image format
     * @return buffer size to used in photosolid
     */
    public static native int getBufferSize(int width, int height, int imageFormat);

    /**
     * Photosolid JNI interface
     *
     * @param nativeCallback java object to get the sharpest image index
     */

    public static native int applyPhotosolid(
            Object nativeCallback,            // Callback object from photosolid module
            ByteBuffer referenceBuffer,       // Reference Image
            ByteBuffer[] inputBuffers,        // InputImages
            ByteBuffer outputBuffer,          // Output Image
            int width,                        // Full Width Image
            int height,                       // Full Height Image
            int maxImageToMerge,              // Max Images to merge
            float blurFactor,
            float texturePreservation,
            float lumaThreshold,
            int chromaNoiseReduction,
            double gaussBlurSigma,
            int bayerFilterType,
            int sharpness,
            int ude_edge,
            int enhanceScalesCompose,
            int enhanceScales2,
            int saturationLevel,
            int autoScaling,
            int chromaNoiseReductionIteration,
            float gain,
            float sharpnessScale,
            int minimumPixel,
            float[] lumaNoiseReductionTable,
            int[] chromaNoiseReductionTable,
            boolean optimizePsSpeed);
}
