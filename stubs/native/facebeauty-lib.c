/*
 * Stand-in for the app's native library facebeauty-lib (libfacebeauty-lib.so), loaded by
 * com.bq.camera3.camera.hardware.session.output.photo.facebeauty.FaceBeautyJniInterface. On the
 * device a vendor engine retouches the faces of a YUV 4:2:0 frame (a full-size luma plane followed
 * by half as many chroma bytes). This stand-in copies the frame and, inside the face rectangle (the
 * whole frame when none is given), smooths the luma with a 5x5 box average weighted by the skin
 * whitening level and lightens it by that level (0..100). Face slender and eye enlargement have no
 * geometry here and leave the pixels as they are.
 */
#include <jni.h>
#include <string.h>

static int rect_field(JNIEnv *env, jobject rect, const char *name, int fallback) {
    if (rect == NULL) return fallback;
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, rect), name, "I");
    return (*env)->GetIntField(env, rect, id);
}

static int clampi(int v, int lo, int hi) {
    return v < lo ? lo : v > hi ? hi : v;
}

static jint beautify(JNIEnv *env, jobject src, jobject dst, jobject face, jint skin, jint width, jint height) {
    unsigned char *in = (*env)->GetDirectBufferAddress(env, src);
    unsigned char *out = (*env)->GetDirectBufferAddress(env, dst);
    long size = (long) width * height;
    long frame = size + size / 2;
    if (in == NULL || out == NULL || width <= 0 || height <= 0
            || (*env)->GetDirectBufferCapacity(env, src) < frame
            || (*env)->GetDirectBufferCapacity(env, dst) < frame) {
        return -1;
    }
    memcpy(out, in, frame);
    int level = clampi(skin, 0, 100);
    if (level == 0) return 0;
    int left = clampi(rect_field(env, face, "left", 0), 0, width);
    int top = clampi(rect_field(env, face, "top", 0), 0, height);
    int right = clampi(rect_field(env, face, "right", width), 0, width);
    int bottom = clampi(rect_field(env, face, "bottom", height), 0, height);
    for (int y = top; y < bottom; y++) {
        for (int x = left; x < right; x++) {
            int sum = 0, count = 0;
            for (int dy = -2; dy <= 2; dy++) {
                for (int dx = -2; dx <= 2; dx++) {
                    int yy = y + dy, xx = x + dx;
                    if (yy >= 0 && yy < height && xx >= 0 && xx < width) {
                        sum += in[(long) yy * width + xx];
                        count++;
                    }
                }
            }
            int value = in[(long) y * width + x];
            value += (sum / count - value) * level / 100;
            value += (255 - value) * level / 200;
            out[(long) y * width + x] = (unsigned char) clampi(value, 0, 255);
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_facebeauty_FaceBeautyJniInterface_initPreviewEngine(
        JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_facebeauty_FaceBeautyJniInterface_releasePreviewEngine(
        JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_facebeauty_FaceBeautyJniInterface_processPreviewFrame(
        JNIEnv *env, jclass cls, jobject src, jobject dst, jobject face, jint skin, jint skinSecond,
        jint slender, jint eyes, jint width, jint height) {
    return beautify(env, src, dst, face, skin, width, height);
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_facebeauty_FaceBeautyJniInterface_processFaceBeautyCapture(
        JNIEnv *env, jclass cls, jobject src, jobject dst, jobject face, jint skin, jint skinSecond,
        jint slender, jint eyes, jint width, jint height) {
    return beautify(env, src, dst, face, skin, width, height);
}
