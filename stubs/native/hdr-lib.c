/*
 * Stand-in for the app's native HDR engine hdr-lib (libhdr-lib.so), loaded by
 * com.bq.camera3.camera.hardware.session.output.photo.hdr.HdrJniInterface. It merges the
 * bracketed YUV 4:2:0 frames it is given (width x height luma, then half as many chroma bytes)
 * into the output buffer: each luma sample is the average of the frames' samples weighted by how
 * well exposed each is (weight largest at mid grey), each chroma sample the weighted average with
 * the weights of the luma sample above it. The deghost flag is accepted and ignored. Returns 0 on
 * success, -1 when a buffer is missing or too small.
 * It also holds the WDR natives of com.bq.camera3.camera.hardware.session.output.photo.wdr.
 * WdrJniInterface, which loads this library: applyWdr copies the YUV 4:2:0 frame and puts its
 * luma through a tone curve that lifts the shadows and compresses the highlights (strengths from
 * the shadow and highlight contrast levels, then the gain level as a percentage; the sigma level
 * is accepted and ignored).
 */
#include <jni.h>
#include <stdint.h>

static float exposure_weight(uint8_t luma) {
    float distance = ((float) luma - 128.0f) / 128.0f;
    return 1.0f - 0.95f * distance * distance;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_hdr_HdrJniInterface_applyHdr(
        JNIEnv *env, jclass cls, jobjectArray in_images, jobject out_image, jint width, jint height,
        jboolean apply_deghost) {
    if (in_images == NULL || out_image == NULL || width <= 0 || height <= 0) return -1;
    jsize frames = (*env)->GetArrayLength(env, in_images);
    if (frames <= 0 || frames > 16) return -1;
    long luma_size = (long) width * height;
    long size = luma_size + luma_size / 2;
    uint8_t *in[16];
    for (jsize i = 0; i < frames; i++) {
        jobject buffer = (*env)->GetObjectArrayElement(env, in_images, i);
        if (buffer == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < size) return -1;
        in[i] = (*env)->GetDirectBufferAddress(env, buffer);
        (*env)->DeleteLocalRef(env, buffer);
    }
    uint8_t *out = (*env)->GetDirectBufferAddress(env, out_image);
    if (out == NULL || (*env)->GetDirectBufferCapacity(env, out_image) < size) return -1;

    for (long p = 0; p < luma_size; p++) {
        float sum = 0, weights = 0;
        for (jsize i = 0; i < frames; i++) {
            float w = exposure_weight(in[i][p]);
            sum += w * in[i][p];
            weights += w;
        }
        out[p] = (uint8_t) (sum / weights + 0.5f);
    }
    /* Chroma rows are half the height; each chroma pair covers two luma columns. */
    for (long c = luma_size; c < size; c++) {
        long row = (c - luma_size) / width, column = (c - luma_size) % width;
        long p = (2 * row) * width + column;
        float sum = 0, weights = 0;
        for (jsize i = 0; i < frames; i++) {
            float w = exposure_weight(in[i][p]);
            sum += w * in[i][c];
            weights += w;
        }
        out[c] = (uint8_t) (sum / weights + 0.5f);
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_wdr_WdrJniInterface_applyWdr(
        JNIEnv *env, jclass cls, jobject in_image, jobject out_image, jint sigma, jint shadow_contrast,
        jint highlight_contrast, jint gain, jint width, jint height) {
    if (in_image == NULL || out_image == NULL || width <= 0 || height <= 0) return -1;
    long luma_size = (long) width * height;
    long size = luma_size + luma_size / 2;
    uint8_t *in = (*env)->GetDirectBufferAddress(env, in_image);
    uint8_t *out = (*env)->GetDirectBufferAddress(env, out_image);
    if (in == NULL || out == NULL || (*env)->GetDirectBufferCapacity(env, in_image) < size
            || (*env)->GetDirectBufferCapacity(env, out_image) < size) return -1;
    uint8_t curve[256];
    for (int v = 0; v < 256; v++) {
        float x = v / 255.0f;
        /* Shadows rise by up to shadow_contrast %, highlights fall by up to highlight_contrast %. */
        float y = x + (shadow_contrast / 100.0f) * x * (1.0f - x) * (1.0f - x) * 4.0f
                - (highlight_contrast / 100.0f) * x * x * (1.0f - x) * 4.0f;
        y = y * (100 + gain) / 100.0f * 255.0f + 0.5f;
        curve[v] = (uint8_t) (y < 0 ? 0 : y > 255 ? 255 : y);
    }
    for (long p = 0; p < luma_size; p++) out[p] = curve[in[p]];
    for (long c = luma_size; c < size; c++) out[c] = in[c];
    return 0;
}
