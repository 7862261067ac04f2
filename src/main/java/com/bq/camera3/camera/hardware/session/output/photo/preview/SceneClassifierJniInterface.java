/*
 * Loads the native scene-classifier library when the class is first initialized, so every static
 * native method here runs against it. Classifying a Bitmap into a float array and the classifier's
 * lifecycle are handled in native code.
 */
package com.bq.camera3.camera.hardware.session.output.photo.preview;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.getkeepsafe.relinker.ReLinker;
import com.bq.camera3.camera.app.App;

public class SceneClassifierJniInterface {

    static {
        ReLinker.loadLibrary(App.getInstance(), "scene-classifier-lib");
    }

    public static native int initializeSceneClassifier(AssetManager nativeManager);

    public static native int finishSceneClassifier();

    public static native boolean isInitialized();

    public static native float[] applySceneClassifier(Bitmap inputBitmap, int zoomLevel, int channels);
}
