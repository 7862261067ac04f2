/*
 * Stand-in for the app's native library turbojpeg-lib (libturbojpeg-lib.so), loaded by
 * com.bq.ralrator.image.jpg.JpgJNI. It hands the work on to libjpeg-turbo's TurboJPEG API
 * (Debian's libturbojpeg): I420 to JPEG at a given quality, JPEG to I420, the largest JPEG a size
 * can give, and lossless transforms (flips and quarter turns, the TJXOP codes Orientation uses).
 * I420 images are the app's layout: Y, then U, then V, planes of the even (aligned) size, packed.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <limits.h>
#include <turbojpeg.h>

#define ALIGN2(n) (((n) + 1) & ~1)

static void fail(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (cls != NULL) (*env)->ThrowNew(env, cls, message);
}

/* The memory of a direct buffer and its capacity; NULL (and an exception) for a heap buffer. */
static unsigned char *memory(JNIEnv *env, jobject buffer, jlong *capacity) {
    unsigned char *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (address == NULL) fail(env, "not a direct buffer");
    else *capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    return address;
}

static int failed(tjhandle tj, int result) {
    return result != 0 && tjGetErrorCode(tj) != TJERR_WARNING;
}

static jint clampSize(unsigned long size) {
    return size == (unsigned long) -1 || size > INT_MAX ? -1 : (jint) size;
}

/* The three I420 planes of a width x height image starting at base. */
static void i420Planes(unsigned char *base, int width, int height, unsigned char *planes[3],
                       int strides[3]) {
    int w = ALIGN2(width), h = ALIGN2(height);
    planes[0] = base;
    planes[1] = base + w * h;
    planes[2] = planes[1] + (w / 2) * (h / 2);
    strides[0] = w;
    strides[1] = strides[2] = w / 2;
}

/* Encodes an I420 image; returns the JPEG's length in dstBuffer, or -1 if it failed or does not
 * fit. */
JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_jpg_JpgJNI_fromI420toJpg(JNIEnv *env, jclass cls, jobject srcBuffer,
        jint width, jint height, jobject dstBuffer, jint quality) {
    jlong srcCap, dstCap;
    unsigned char *src = memory(env, srcBuffer, &srcCap), *dst = memory(env, dstBuffer, &dstCap);
    if (src == NULL || dst == NULL) return -1;
    if (width <= 0 || height <= 0 || srcCap < (jlong) ALIGN2(width) * ALIGN2(height) * 3 / 2) return -1;
    unsigned char *planes[3];
    int strides[3];
    i420Planes(src, width, height, planes, strides);

    tjhandle tj = tjInitCompress();
    unsigned char *jpeg = NULL;
    unsigned long size = 0;
    int q = quality < 1 ? 1 : quality > 100 ? 100 : quality;
    int result = tjCompressFromYUVPlanes(tj, (const unsigned char **) planes, width, strides,
            height, TJSAMP_420, &jpeg, &size, q, 0);
    jint written = -1;
    if (!failed(tj, result) && (jlong) size <= dstCap) {
        memcpy(dst, jpeg, size);
        written = (jint) size;
    }
    tjFree(jpeg);
    tjDestroy(tj);
    return written;
}

/* Decodes the first srcSize bytes of srcBuffer into dstBuffer as I420 of the JPEG's size. JPEGs
 * that are not 4:2:0 go through RGB and are encoded to 4:2:0 planes. */
JNIEXPORT void JNICALL
Java_com_bq_ralrator_image_jpg_JpgJNI_fromJpgToI420(JNIEnv *env, jclass cls, jobject srcBuffer,
        jint srcSize, jobject dstBuffer) {
    jlong srcCap, dstCap;
    unsigned char *src = memory(env, srcBuffer, &srcCap), *dst = memory(env, dstBuffer, &dstCap);
    if (src == NULL || dst == NULL) return;
    if (srcSize <= 0 || srcSize > srcCap) { fail(env, "JPEG size out of the buffer"); return; }

    tjhandle tj = tjInitDecompress();
    int width, height, subsamp, colorspace;
    if (tjDecompressHeader3(tj, src, srcSize, &width, &height, &subsamp, &colorspace) != 0) {
        fail(env, tjGetErrorStr2(tj));
        tjDestroy(tj);
        return;
    }
    if (dstCap < (jlong) ALIGN2(width) * ALIGN2(height) * 3 / 2) {
        fail(env, "I420 buffer too small for the JPEG");
        tjDestroy(tj);
        return;
    }
    unsigned char *planes[3];
    int strides[3];
    i420Planes(dst, width, height, planes, strides);
    if (subsamp == TJSAMP_420) {
        if (failed(tj, tjDecompressToYUVPlanes(tj, src, srcSize, planes, width, strides, height, 0)))
            fail(env, tjGetErrorStr2(tj));
    } else {
        unsigned char *rgb = malloc((size_t) width * height * 3);
        tjhandle encoder = tjInitCompress();
        if (rgb == NULL) fail(env, "out of memory");
        else if (failed(tj, tjDecompress2(tj, src, srcSize, rgb, width, 0, height, TJPF_RGB, 0)))
            fail(env, tjGetErrorStr2(tj));
        else if (tjEncodeYUVPlanes(encoder, rgb, width, 0, height, TJPF_RGB, planes, strides,
                TJSAMP_420, 0) != 0)
            fail(env, tjGetErrorStr2(encoder));
        free(rgb);
        tjDestroy(encoder);
    }
    tjDestroy(tj);
}

/* The largest JPEG any image of this size can give (4:4:4, the largest sampling). */
JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_jpg_JpgJNI_maxJpgSize(JNIEnv *env, jclass cls, jint width, jint height) {
    return clampSize(tjBufSize(width, height, TJSAMP_444));
}

/* The largest JPEG an I420 image of this size gives (4:2:0). */
JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_jpg_JpgJNI_maxYuvI420ToJpgSize(JNIEnv *env, jclass cls, jint width,
        jint height) {
    return clampSize(tjBufSize(width, height, TJSAMP_420));
}

/* Lossless transform of a JPEG by a TJXOP code (0 none, 1 flip horizontal, 2 flip vertical,
 * 5/6/7 rotate 90/180/270); returns the result's length in dstBuffer, or -1. */
JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_jpg_JpgJNI_transform(JNIEnv *env, jclass cls, jobject srcBuffer,
        jint srcSize, jobject dstBuffer, jint op) {
    jlong srcCap, dstCap;
    unsigned char *src = memory(env, srcBuffer, &srcCap), *dst = memory(env, dstBuffer, &dstCap);
    if (src == NULL || dst == NULL) return -1;
    if (srcSize <= 0 || srcSize > srcCap || op < 0 || op >= TJ_NUMXOP) return -1;

    tjhandle tj = tjInitTransform();
    tjtransform transform;
    memset(&transform, 0, sizeof transform);
    transform.op = op;
    unsigned char *jpeg = NULL;
    unsigned long size = 0;
    jint written = -1;
    if (!failed(tj, tjTransform(tj, src, srcSize, 1, &jpeg, &size, &transform, 0))
            && jpeg != NULL && (jlong) size <= dstCap) {
        memcpy(dst, jpeg, size);
        written = (jint) size;
    }
    tjFree(jpeg);
    tjDestroy(tj);
    return written;
}
