/*
 * Stand-in for the app's native library preview-lib (libpreview-lib.so), loaded by
 * com.bq.camera3.camera.preview.PreviewJni. On the device copyToBitmap(x, y, width, height,
 * bitmap) reads that region of the current GL framebuffer, the preview the renderer drew, into
 * the bitmap (PhotoOutput's thumbnail). Here there is no GL context to read from (the JVM has no
 * GL surface and the build links no GL library), so it fills nothing and returns -1; the bitmap
 * keeps the pixels PhotoOutput gave it from the renderer's readPixels.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_preview_PreviewJni_copyToBitmap(JNIEnv *env, jclass cls, jint x,
        jint y, jint width, jint height, jobject bitmap) {
    return -1;
}
