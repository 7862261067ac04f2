/*
 * Loads the native preview library on first use and exposes a native call that copies a region
 * into a bitmap.
 */
package com.bq.camera3.camera.preview

import android.graphics.Bitmap

object PreviewJni {

    init {
        System.loadLibrary("preview-lib")
    }

    @JvmStatic
    external fun copyToBitmap(x: Int, y: Int, width: Int, height: Int, bitmap: Bitmap): Int
}
