/*
 * Stand-in for the app's native library bokeh-singlecam-lib (libbokeh-singlecam-lib.so), loaded by
 * com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehSingleCameraJniInterface. On the
 * device a vendor engine segments the subject of a single camera's YUV 4:2:0 frame and blurs the
 * background. This stand-in has no segmentation: processFrame (preview) and takeSnapshot (capture)
 * copy the frame and blur its luma away from a disc around the centre by the level given to
 * setBokehBlurLevel (bokeh-blur.h). initEngine keeps the preview size; the calls fail before it.
 */
#include <jni.h>
#include "bokeh-blur.h"

static volatile int engineWidth, engineHeight, blurLevel = 63;

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehSingleCameraJniInterface_initEngine(
        JNIEnv *env, jclass cls, jint width, jint height) {
    if (width <= 0 || height <= 0) return -1;
    engineWidth = width;
    engineHeight = height;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehSingleCameraJniInterface_setBokehBlurLevel(
        JNIEnv *env, jclass cls, jint level) {
    blurLevel = level;
}

static jint blur_frame(JNIEnv *env, jobject src, jobject dst, jint width, jint height, jint rowStride) {
    unsigned char *in = (*env)->GetDirectBufferAddress(env, src);
    unsigned char *out = (*env)->GetDirectBufferAddress(env, dst);
    int stride = bokeh_stride(width, rowStride);
    long luma = (long) stride * height;
    long frame = luma + luma / 2;
    if (in == NULL || out == NULL || width <= 0 || height <= 0
            || (*env)->GetDirectBufferCapacity(env, src) < frame
            || (*env)->GetDirectBufferCapacity(env, dst) < frame) {
        return -1;
    }
    memcpy(out + luma, in + luma, frame - luma);
    return bokeh_blur(in, out, width, height, stride, blurLevel, NULL, 0, width / 2, height / 2);
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehSingleCameraJniInterface_processFrame(
        JNIEnv *env, jclass cls, jobject src, jobject dst, jint width, jint height, jint rowStride) {
    if (engineWidth == 0) return -1;
    return blur_frame(env, src, dst, width, height, rowStride);
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehSingleCameraJniInterface_takeSnapshot(
        JNIEnv *env, jclass cls, jobject src, jobject dst, jint width, jint height, jint rowStride, jint rotation) {
    return blur_frame(env, src, dst, width, height, rowStride);
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehSingleCameraJniInterface_finishEngine(
        JNIEnv *env, jclass cls) {
    engineWidth = engineHeight = 0;
    return 0;
}
