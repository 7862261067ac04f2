/*
 * Stand-in for the app's native library scene-classifier-lib (libscene-classifier-lib.so), loaded
 * by com.bq.camera3.camera.hardware.session.output.photo.preview.SceneClassifierJniInterface. On
 * the device a classifier model from the assets scores the preview frame. This stand-in needs no
 * model: applySceneClassifier reads the bitmap's pixels through Bitmap.getPixels and scores each
 * scene the app knows (SceneDetectionState.SceneType, by its index) from simple statistics of the
 * picture, each score between 0 and 1:
 *   FLOWER   vivid red, magenta, purple or yellow in the centre
 *   SUNSET   saturated orange and red in the upper half, brighter than the lower half
 *   OUTDOOR  green (vegetation) anywhere and blue (sky) in the upper half
 *   FOOD     warm colours of middle saturation in the centre
 *   PORTRAIT skin tones in the centre
 *   NIGHT    darkness: 1 - mean luma / 128
 *   DOCUMENT grey pixels, mostly white with some dark ink
 * The two int arguments are the width and height of the region read from the top left corner,
 * limited to the bitmap's size.
 */
#include <jni.h>
#include <stdlib.h>

enum { FLOWER, SUNSET, OUTDOOR, FOOD, PORTRAIT, NIGHT, DOCUMENT, SCENES };

static volatile int initialized;

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_preview_SceneClassifierJniInterface_initializeSceneClassifier(
        JNIEnv *env, jclass cls, jobject assets) {
    initialized = 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_preview_SceneClassifierJniInterface_finishSceneClassifier(
        JNIEnv *env, jclass cls) {
    initialized = 0;
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_preview_SceneClassifierJniInterface_isInitialized(
        JNIEnv *env, jclass cls) {
    return initialized ? JNI_TRUE : JNI_FALSE;
}

static float fraction(long count, long total) {
    return total > 0 ? (float) count / (float) total : 0.0f;
}

static float clamp01(float value) {
    return value < 0.0f ? 0.0f : value > 1.0f ? 1.0f : value;
}

JNIEXPORT jfloatArray JNICALL
Java_com_bq_camera3_camera_hardware_session_output_photo_preview_SceneClassifierJniInterface_applySceneClassifier(
        JNIEnv *env, jclass cls, jobject bitmap, jint regionWidth, jint regionHeight) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I");
    jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
    if (getPixels == NULL) return NULL;
    int width = (*env)->CallIntMethod(env, bitmap, getWidth);
    int height = (*env)->CallIntMethod(env, bitmap, getHeight);
    if (regionWidth > 0 && regionWidth < width) width = regionWidth;
    if (regionHeight > 0 && regionHeight < height) height = regionHeight;
    if (width <= 0 || height <= 0) return NULL;

    /* About 256 x 256 samples are enough for the statistics. */
    int step = (width > height ? width : height) / 256;
    if (step < 1) step = 1;
    jintArray row = (*env)->NewIntArray(env, width);
    if (row == NULL) return NULL;
    long all = 0, top = 0, centre = 0, lumaSum = 0, topLuma = 0, bottomLuma = 0;
    long vivid = 0, warmTop = 0, greenOrSky = 0, food = 0, skin = 0, white = 0, ink = 0;
    for (int y = 0; y < height; y += step) {
        (*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, width, 0, y, width, 1);
        if ((*env)->ExceptionCheck(env)) return NULL;
        jint *pixels = (*env)->GetIntArrayElements(env, row, NULL);
        int upper = y < height / 2;
        int middleRow = y >= height / 4 && y < height * 3 / 4;
        for (int x = 0; x < width; x += step) {
            int pixel = pixels[x];
            int r = (pixel >> 16) & 0xff, g = (pixel >> 8) & 0xff, b = pixel & 0xff;
            int max = r > g ? (r > b ? r : b) : (g > b ? g : b);
            int min = r < g ? (r < b ? r : b) : (g < b ? g : b);
            float saturation = max > 0 ? (float) (max - min) / max : 0.0f;
            int luma = (77 * r + 150 * g + 29 * b) >> 8;
            int inCentre = middleRow && x >= width / 4 && x < width * 3 / 4;
            int green = g > r + 16 && g > b + 16;
            int blue = b > r + 16 && b >= g;
            int warm = r > g + 30 && g >= b;
            all++;
            lumaSum += luma;
            if (upper) {
                top++;
                topLuma += luma;
            } else {
                bottomLuma += luma;
            }
            if (green || (upper && blue)) greenOrSky++;
            if (upper && warm && saturation > 0.5f) warmTop++;
            if (saturation < 0.15f && luma > 170) white++;
            if (saturation < 0.15f && luma < 90) ink++;
            if (inCentre) {
                centre++;
                if (saturation > 0.5f && max > 100 && !green && !(b > r + 16 && b > g + 16 && r < 100)) vivid++;
                if (warm && saturation >= 0.25f && saturation <= 0.75f && max > 80) food++;
                if (r > 95 && g > 40 && b > 20 && max - min > 15 && r - g > 15 && r > b) skin++;
            }
        }
        (*env)->ReleaseIntArrayElements(env, row, pixels, JNI_ABORT);
    }

    float scores[SCENES];
    float meanTop = top > 0 ? (float) topLuma / top : 0.0f;
    float meanBottom = all > top ? (float) bottomLuma / (all - top) : 0.0f;
    scores[FLOWER] = fraction(vivid, centre);
    scores[SUNSET] = fraction(warmTop, top) * (meanTop > meanBottom ? 1.0f : 0.5f);
    scores[OUTDOOR] = fraction(greenOrSky, all);
    scores[FOOD] = fraction(food, centre);
    scores[PORTRAIT] = clamp01(fraction(skin, centre) * 2.0f);
    scores[NIGHT] = clamp01(1.0f - fraction(lumaSum, all) / 128.0f);
    scores[DOCUMENT] = fraction(white + ink, all) * (white * 2 > all && ink > 0 ? 1.0f : 0.5f);

    jfloatArray result = (*env)->NewFloatArray(env, SCENES);
    if (result != NULL) (*env)->SetFloatArrayRegion(env, result, 0, SCENES, scores);
    return result;
}
