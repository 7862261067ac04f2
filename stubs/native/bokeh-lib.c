/*
 * Stand-in for the app's native library bokeh-lib (libbokeh-lib.so), loaded by
 * com.bq.camera3.camera.hardware.session.output.photo.bokeh.BokehDualCameraJniInterface. On the
 * device a vendor engine computes depth from the master and the aux (slave) camera's YUV 4:2:0
 * frames and blurs the master frame's background. This stand-in computes no depth: the preview
 * frame and the snapshot are the master frame, copied, with its luma blurred (bokeh-blur.h) by the
 * level given to setBokehBlurLevel away from the faces last given (setBokehPreviewFaceData,
 * setBokehSnapshotFaceData), or without faces away from the focus point last given (the centre when
 * none was). The slave frame must be there but is not read. The preview calls fail before
 * initBokehPreviewEngine and after stopBokehPreviewEngine.
 */
#include <jni.h>
#include "bokeh-blur.h"

#define MAX_FACES 16

typedef struct {
    bokeh_rect faces[MAX_FACES];
    int faceCount, focusX, focusY, focusSet;
} bokeh_target;

static bokeh_target preview, snapshot;
static volatile int previewRunning, blurLevel = 63;

static void set_faces(JNIEnv *env, bokeh_target *target, jobjectArray rects) {
    target->faceCount = 0;
    if (rects == NULL) return;
    int count = (*env)->GetArrayLength(env, rects);
    for (int i = 0; i < count && target->faceCount < MAX_FACES; i++) {
        jobject rect = (*env)->GetObjectArrayElement(env, rects, i);
        if (rect == NULL) continue;
        jclass cls = (*env)->GetObjectClass(env, rect);
        bokeh_rect *face = &target->faces[target->faceCount++];
        face->left = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "left", "I"));
        face->top = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "top", "I"));
        face->right = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "right", "I"));
        face->bottom = (*env)->GetIntField(env, rect, (*env)->GetFieldID(env, cls, "bottom", "I"));
    }
}

static jint blur_master(JNIEnv *env, const bokeh_target *target, jobject master, jobject slave, jobject dst,
                        int width, int height, int rowStride) {
    unsigned char *in = (*env)->GetDirectBufferAddress(env, master);
    unsigned char *out = (*env)->GetDirectBufferAddress(env, dst);
    int stride = bokeh_stride(width, rowStride);
    long luma = (long) stride * height;
    long frame = luma + luma / 2;
    if (in == NULL || out == NULL || slave == NULL || width <= 0 || height <= 0
            || (*env)->GetDirectBufferCapacity(env, master) < frame
            || (*env)->GetDirectBufferCapacity(env, dst) < frame) {
        return -1;
    }
    memcpy(out + luma, in + luma, frame - luma);
    return bokeh_blur(in, out, width, height, stride, blurLevel, target->faces, target->faceCount,
                      target->focusSet ? target->focusX : width / 2, target->focusSet ? target->focusY : height / 2);
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_initBokehPreviewEngine(
        JNIEnv *env, jclass cls, jstring modelPath, jint masterWidth, jint masterHeight, jint slaveWidth,
        jint slaveHeight, jint stride) {
    if (masterWidth <= 0 || masterHeight <= 0) return -1;
    memset(&preview, 0, sizeof preview);
    previewRunning = 1;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_setBokehBlurLevel(
        JNIEnv *env, jclass cls, jint level) {
    blurLevel = level;
}

JNIEXPORT void JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_setBokehPreviewFaceData(
        JNIEnv *env, jclass cls, jobjectArray faces, jdouble largestFaceArea) {
    set_faces(env, &preview, faces);
}

JNIEXPORT void JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_setBokehPreviewFocusPoint(
        JNIEnv *env, jclass cls, jint x, jint y) {
    preview.focusX = x;
    preview.focusY = y;
    preview.focusSet = 1;
}

/* As the app calls it: master frame, slave frame, output, the preview's width and height, the
 * master's row stride, the slave's width, height and row stride, and whether the light is low. */
JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_processPreviewFrame(
        JNIEnv *env, jclass cls, jobject master, jobject slave, jobject dst, jint width, jint height,
        jint masterStride, jint slaveWidth, jint slaveHeight, jint slaveStride, jboolean lowLight) {
    if (!previewRunning) return -1;
    return blur_master(env, &preview, master, slave, dst, width, height, masterStride);
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_stopBokehPreviewEngine(
        JNIEnv *env, jclass cls) {
    previewRunning = 0;
    return 0;
}

JNIEXPORT void JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_setBokehSnapshotFaceData(
        JNIEnv *env, jclass cls, jobjectArray faces, jdouble largestFaceArea) {
    set_faces(env, &snapshot, faces);
}

JNIEXPORT void JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_setBokehSnapshotFocusPoint(
        JNIEnv *env, jclass cls, jint x, jint y) {
    snapshot.focusX = x;
    snapshot.focusY = y;
    snapshot.focusSet = 1;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_bokeh_BokehDualCameraJniInterface_takeSnapshot(
        JNIEnv *env, jclass cls, jobject master, jobject slave, jobject dst, jint masterWidth, jint masterHeight,
        jint masterStride, jint slaveWidth, jint slaveHeight, jint slaveStride, jfloat dxxComp,
        jint calibrationVersion, jstring calibrationPath, jint epiMasterWidth, jint epiMasterHeight,
        jint epiSlaveWidth, jint epiSlaveHeight) {
    return blur_master(env, &snapshot, master, slave, dst, masterWidth, masterHeight, masterStride);
}
