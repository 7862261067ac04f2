/*
 * Stand-in for the vendor's panorama engine, the native library panorama-lib (libpanorama-lib.so),
 * loaded by com.bq.camera3.camera.hardware.session.output.panorama.PanoramaJniInterface; it also
 * holds the wide selfie engine's natives (...output.wideselfie.WideSelfieJniInterface), which the
 * app loads with the same library. Both engines work alike on the frames PanoramaStore gives them
 * (NV21 of the size given at init):
 * - each frame given while capturing is kept, placed next to the one before, until the sweep
 *   (SWEEP_FRAMES frames) is full; progress is the share of the sweep done, in percent;
 * - the panorama engine captures from startCaptureProcess and finishes by itself with a full
 *   sweep; the wide selfie engine captures from its init (it has no start) and finishes on stop;
 * - processFrame gives a frame's feedback: the kept frame scaled down to an eighth (NV21), then
 *   seven big-endian ints: direction (-1: none seen), feedback flags (0: no warning), progress,
 *   preview width and height (0 when no frame was kept), x and y drift (0);
 * - getFinalResult gives the kept frames side by side as one NV21 image followed by its width and
 *   height (big-endian); the app turns and encodes it to the JPEG it stores.
 * Nothing here measures motion: frames are placed across the sweep as they come. The sweep runs
 * across the frame's short side for the panorama (a phone held upright turns its landscape sensor
 * sideways) and, for the wide selfie, across the side its frame orientation turns horizontal.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

/* Three frames: the app's 60 MB memory pool turns and encodes a sweep of three 1080p frames. */
#define SWEEP_FRAMES 3
#define PREVIEW_SCALE 8
#define FOOTER_INTS 7

typedef struct {
    int ready, capturing, finished;
    int width, height;     /* one frame */
    int acrossRows;        /* frames stacked down the rows (else along them) */
    int sweepFrames, kept;
    int canvasWidth, canvasHeight;
    unsigned char *canvas; /* NV21: the sweep's luma, then its interleaved chroma */
} Engine;

static Engine panorama, wideSelfie;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void release(Engine *e) {
    free(e->canvas);
    memset(e, 0, sizeof(*e));
}

static void init(Engine *e, int width, int height, int acrossRows) {
    pthread_mutex_lock(&lock);
    release(e);
    if (width > 0 && height > 0 && width % 2 == 0 && height % 2 == 0) {
        e->width = width;
        e->height = height;
        e->acrossRows = acrossRows;
        e->sweepFrames = SWEEP_FRAMES;
        e->canvasWidth = acrossRows ? width : width * SWEEP_FRAMES;
        e->canvasHeight = acrossRows ? height * SWEEP_FRAMES : height;
        e->canvas = malloc((size_t) e->canvasWidth * e->canvasHeight * 3 / 2);
        e->ready = e->canvas != NULL;
    }
    pthread_mutex_unlock(&lock);
}

static int progress(Engine *e) {
    return e->sweepFrames ? e->kept * 100 / e->sweepFrames : 0;
}

/* Copies the top-left width x height of an NV21 image (srcWidth x srcHeight) into a packed one. */
static void copyNv21(unsigned char *dst, int width, int height, const unsigned char *src,
                     int srcWidth, int srcHeight, int dstStride, int dstRows) {
    const unsigned char *srcChroma = src + (size_t) srcWidth * srcHeight;
    unsigned char *dstChroma = dst + (size_t) dstStride * dstRows;
    for (int row = 0; row < height; row++)
        memcpy(dst + (size_t) row * dstStride, src + (size_t) row * srcWidth, width);
    for (int row = 0; row < height / 2; row++)
        memcpy(dstChroma + (size_t) row * dstStride, srcChroma + (size_t) row * srcWidth, width);
}

static void putInt(unsigned char *at, int value) {
    at[0] = (unsigned char) (value >> 24);
    at[1] = (unsigned char) (value >> 16);
    at[2] = (unsigned char) (value >> 8);
    at[3] = (unsigned char) value;
}

static jbyteArray processFrame(JNIEnv *env, Engine *e, jobject frame, int width, int height) {
    unsigned char *src = frame ? (*env)->GetDirectBufferAddress(env, frame) : NULL;
    jlong capacity = src ? (*env)->GetDirectBufferCapacity(env, frame) : 0;
    jbyteArray result = NULL;
    pthread_mutex_lock(&lock);
    if (e->ready && src != NULL && width == e->width && height == e->height
            && capacity >= (jlong) width * height * 3 / 2) {
        int keep = e->capturing && !e->finished && e->kept < e->sweepFrames;
        int pw = keep ? width / PREVIEW_SCALE & ~1 : 0, ph = keep ? height / PREVIEW_SCALE & ~1 : 0;
        size_t previewSize = (size_t) pw * ph * 3 / 2;
        unsigned char *out = malloc(previewSize + FOOTER_INTS * 4);
        if (out != NULL) {
            if (keep) {
                /* Into the sweep at the next place, then an eighth of it as the preview. */
                size_t offset = e->acrossRows ? (size_t) e->kept * height * e->canvasWidth
                                              : (size_t) e->kept * width;
                unsigned char *luma = e->canvas + offset;
                unsigned char *chroma = e->canvas + (size_t) e->canvasWidth * e->canvasHeight
                        + (e->acrossRows ? offset / 2 : offset);
                for (int row = 0; row < height; row++)
                    memcpy(luma + (size_t) row * e->canvasWidth, src + (size_t) row * width, width);
                for (int row = 0; row < height / 2; row++)
                    memcpy(chroma + (size_t) row * e->canvasWidth,
                           src + (size_t) width * height + (size_t) row * width, width);
                e->kept++;
                for (int y = 0; y < ph; y++)
                    for (int x = 0; x < pw; x++)
                        out[y * pw + x] = src[(size_t) y * PREVIEW_SCALE * width + x * PREVIEW_SCALE];
                for (int y = 0; y < ph / 2; y++)
                    for (int x = 0; x < pw; x += 2) {
                        const unsigned char *vu = src + (size_t) width * height
                                + (size_t) y * PREVIEW_SCALE * width + x * PREVIEW_SCALE;
                        out[pw * ph + y * pw + x] = vu[0];
                        out[pw * ph + y * pw + x + 1] = vu[1];
                    }
                /* The panorama engine finishes with its sweep; the wide selfie waits for stop. */
                if (e == &panorama && e->kept == e->sweepFrames) e->finished = 1;
            }
            int footer[FOOTER_INTS] = {-1, 0, progress(e), pw, ph, 0, 0};
            for (int i = 0; i < FOOTER_INTS; i++) putInt(out + previewSize + i * 4, footer[i]);
            result = (*env)->NewByteArray(env, (jsize) (previewSize + FOOTER_INTS * 4));
            if (result != NULL)
                (*env)->SetByteArrayRegion(env, result, 0, (jsize) (previewSize + FOOTER_INTS * 4),
                                           (const jbyte *) out);
            free(out);
        }
    }
    pthread_mutex_unlock(&lock);
    return result;
}

/* The kept frames side by side (nothing but a zero size footer when none was kept). */
static jbyteArray finalResult(JNIEnv *env, Engine *e) {
    jbyteArray result = NULL;
    pthread_mutex_lock(&lock);
    int kept = e->ready ? e->kept : 0;
    int width = kept == 0 ? 0 : e->acrossRows ? e->width : e->width * kept;
    int height = kept == 0 ? 0 : e->acrossRows ? e->height * kept : e->height;
    size_t size = (size_t) width * height * 3 / 2;
    unsigned char *out = malloc(size + 8);
    if (out != NULL) {
        if (kept) copyNv21(out, width, height, e->canvas, e->canvasWidth, e->canvasHeight, width, height);
        putInt(out + size, width);
        putInt(out + size + 4, height);
        result = (*env)->NewByteArray(env, (jsize) (size + 8));
        if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, (jsize) (size + 8), (const jbyte *) out);
        free(out);
    }
    pthread_mutex_unlock(&lock);
    return result;
}

static void setCapturing(Engine *e, int capturing) {
    pthread_mutex_lock(&lock);
    if (e->ready) {
        if (capturing) e->kept = 0;
        e->capturing = capturing;
        e->finished = !capturing;
    }
    pthread_mutex_unlock(&lock);
}

static jboolean isFinished(Engine *e) {
    pthread_mutex_lock(&lock);
    jboolean finished = e->ready && e->finished;
    pthread_mutex_unlock(&lock);
    return finished;
}

static jint captureProgress(Engine *e) {
    pthread_mutex_lock(&lock);
    jint value = e->ready ? progress(e) : 0;
    pthread_mutex_unlock(&lock);
    return value;
}

static void finish(Engine *e) {
    pthread_mutex_lock(&lock);
    release(e);
    pthread_mutex_unlock(&lock);
}

#define PANORAMA(name) Java_com_bq_camera3_camera_hardware_session_output_panorama_PanoramaJniInterface_##name
#define WIDE_SELFIE(name) Java_com_bq_camera3_camera_hardware_session_output_wideselfie_WideSelfieJniInterface_##name

/* PanoramaStore gives the frame's width and height. */
JNIEXPORT void JNICALL PANORAMA(initPanoramaEngine)(JNIEnv *env, jclass cls, jint width, jint height) {
    init(&panorama, width, height, width > height);
}

JNIEXPORT void JNICALL PANORAMA(finishPanoramaEngine)(JNIEnv *env, jclass cls) {
    finish(&panorama);
}

JNIEXPORT jbyteArray JNICALL PANORAMA(processFrame)(JNIEnv *env, jclass cls, jobject frame,
        jint width, jint height) {
    return processFrame(env, &panorama, frame, width, height);
}

JNIEXPORT void JNICALL PANORAMA(startCaptureProcess)(JNIEnv *env, jclass cls) {
    setCapturing(&panorama, 1);
}

JNIEXPORT void JNICALL PANORAMA(stopCaptureProcess)(JNIEnv *env, jclass cls) {
    setCapturing(&panorama, 0);
}

JNIEXPORT jboolean JNICALL PANORAMA(isCaptureFinished)(JNIEnv *env, jclass cls) {
    return isFinished(&panorama);
}

JNIEXPORT jint JNICALL PANORAMA(getCaptureProgress)(JNIEnv *env, jclass cls) {
    return captureProgress(&panorama);
}

JNIEXPORT jbyteArray JNICALL PANORAMA(getFinalResult)(JNIEnv *env, jclass cls) {
    return finalResult(env, &panorama);
}

/* PanoramaStore gives the frame's width and height and the frame's orientation in degrees. */
JNIEXPORT void JNICALL WIDE_SELFIE(initWideSelfieEngine)(JNIEnv *env, jclass cls, jint width,
        jint height, jint orientation) {
    init(&wideSelfie, width, height, orientation % 180 != 0);
    setCapturing(&wideSelfie, 1);
}

JNIEXPORT void JNICALL WIDE_SELFIE(releaseWideSelfieEngine)(JNIEnv *env, jclass cls) {
    finish(&wideSelfie);
}

JNIEXPORT jbyteArray JNICALL WIDE_SELFIE(processFrame)(JNIEnv *env, jclass cls, jobject frame,
        jint width, jint height) {
    return processFrame(env, &wideSelfie, frame, width, height);
}

JNIEXPORT void JNICALL WIDE_SELFIE(stopCaptureProcess)(JNIEnv *env, jclass cls) {
    setCapturing(&wideSelfie, 0);
}

JNIEXPORT jboolean JNICALL WIDE_SELFIE(isCaptureFinished)(JNIEnv *env, jclass cls) {
    return isFinished(&wideSelfie);
}

JNIEXPORT jint JNICALL WIDE_SELFIE(getCaptureProgress)(JNIEnv *env, jclass cls) {
    return captureProgress(&wideSelfie);
}

JNIEXPORT jbyteArray JNICALL WIDE_SELFIE(getFinalResult)(JNIEnv *env, jclass cls) {
    return finalResult(env, &wideSelfie);
}
