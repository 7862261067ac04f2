/*
 * Stand-in for the vendor's multi-frame low-light engine photosolid-lib (libphotosolid-lib.so),
 * loaded by PhotosolidJniInterface. There is no denoiser: it finds the sharpest of the given YUV
 * 4:2:0 frames (the largest sum of luma differences between neighbours), reports it to the
 * callback's retrieveSharpestImageIndex, and writes the average of the first maxImageToMerge frames
 * into the output, row by row, which lowers the noise as a merge does. The tuning values are not
 * used.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* The work buffer the engine asks for: one 16-bit sum per byte of a row. */
JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_photosolid_PhotosolidJniInterface_getBufferSize(
        JNIEnv *env, jclass cls, jint width, jint height, jint imageCount) {
    return width * 2;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_photosolid_PhotosolidJniInterface_applyPhotosolid(
        JNIEnv *env, jclass cls, jobject callback, jobject work, jobjectArray inputs, jobject output,
        jint width, jint height, jint maxImageToMerge, jfloat blurFactor, jfloat texturePreservation,
        jfloat lumaThreshold, jint chromaNoiseReduction, jdouble gaussBlurSigma, jint bayerFilterType,
        jint sharpness, jint udeEdge, jint enhanceScalesCompose, jint enhanceScales2,
        jint saturationLevel, jint autoScaling, jint chromaNoiseReductionIteration, jfloat gain,
        jfloat sharpnessScale, jint minimumPixel, jfloatArray lumaTable, jintArray chromaTable,
        jboolean optimizePsSpeed) {
    long rows = (long) height * 3 / 2;
    int count = (*env)->GetArrayLength(env, inputs);
    int merged = maxImageToMerge < count ? maxImageToMerge : count;
    uint8_t *out = (*env)->GetDirectBufferAddress(env, output);
    uint16_t *sums = (*env)->GetDirectBufferAddress(env, work);
    if (merged <= 0 || merged > 256 || out == NULL || sums == NULL
            || (*env)->GetDirectBufferCapacity(env, output) < rows * width
            || (*env)->GetDirectBufferCapacity(env, work) < width * 2) {
        return -1;
    }
    uint8_t *frames[256];
    int sharpest = 0;
    long best = -1;
    for (int i = 0; i < count; i++) {
        jobject buffer = (*env)->GetObjectArrayElement(env, inputs, i);
        uint8_t *frame = buffer != NULL ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
        if (frame == NULL) return -1;
        if (i < merged) frames[i] = frame;
        long edges = 0;
        for (long y = 0; y < height; y += 4) {
            for (long x = 1; x < width; x++) {
                edges += abs(frame[y * width + x] - frame[y * width + x - 1]);
            }
        }
        if (edges > best) {
            best = edges;
            sharpest = i;
        }
        (*env)->DeleteLocalRef(env, buffer);
    }
    for (long row = 0; row < rows; row++) {
        for (long x = 0; x < width; x++) sums[x] = 0;
        for (int i = 0; i < merged; i++) {
            for (long x = 0; x < width; x++) sums[x] += frames[i][row * width + x];
        }
        for (long x = 0; x < width; x++) out[row * width + x] = (uint8_t) ((sums[x] + merged / 2) / merged);
    }
    if (callback != NULL) {
        jclass type = (*env)->GetObjectClass(env, callback);
        jmethodID report = (*env)->GetMethodID(env, type, "retrieveSharpestImageIndex", "(I)V");
        if (report == NULL) return -1;
        (*env)->CallVoidMethod(env, callback, report, sharpest);
    }
    return 0;
}
