/*
 * Stand-in for the app's native library libyuv-lib (liblibyuv-lib.so), loaded by
 * com.bq.ralrator.image.yuv.YuvJNI. It hands the work on to Debian's libyuv: NV21 and I420
 * conversions, rotate, mirror, scale, plane crop and the crop + rotate + mirror transform.
 * Planes are the app's layout: rows of the even (aligned) width, chroma at half size, U and V
 * planes apart for I420, one interleaved VU plane for NV21. Functions returning Int return
 * libyuv's result, 0 on success and -1 for arguments that do not fit. Conversions to RGB read
 * the YUV as full range (JFIF, BT.601), as the camera gives it and as the JPEG code reads it. The
 * *toBitmap functions convert to ARGB in a temporary buffer and hand the pixels to the Bitmap
 * through Bitmap.setPixels, so they work on any Bitmap (Robolectric's have no native pixels).
 */
#include <jni.h>
#include <stdlib.h>
#include <libyuv.h>

#define ALIGN2(n) (((n) + 1) & ~1)

static void fail(JNIEnv *env, const char *message) {
    jclass cls = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
    if (cls != NULL) (*env)->ThrowNew(env, cls, message);
}

/* The memory of a direct buffer holding at least size bytes, or NULL. */
static uint8_t *memory(JNIEnv *env, jobject buffer, jlong size) {
    uint8_t *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (address == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < size) return NULL;
    return address;
}

typedef struct { uint8_t *y, *u, *v; int stride; } I420;

/* The planes of a width x height I420 image; 0 if they are direct buffers large enough. */
static int i420(JNIEnv *env, jobject y, jobject u, jobject v, int width, int height, I420 *p) {
    if (width <= 0 || height <= 0) return -1;
    int w = ALIGN2(width), h = ALIGN2(height);
    p->stride = w;
    p->y = memory(env, y, (jlong) w * h);
    p->u = memory(env, u, (jlong) w / 2 * (h / 2));
    p->v = memory(env, v, (jlong) w / 2 * (h / 2));
    return p->y && p->u && p->v ? 0 : -1;
}

/* NV21 planes: Y, and interleaved VU rows as wide as the aligned width. */
static int nv21(JNIEnv *env, jobject y, jobject vu, int width, int height, uint8_t **py,
                uint8_t **pvu) {
    if (width <= 0 || height <= 0) return -1;
    *py = memory(env, y, (jlong) width * height);
    *pvu = memory(env, vu, (jlong) ALIGN2(width) * (ALIGN2(height) / 2));
    return *py && *pvu ? 0 : -1;
}

/* Hands libyuv ARGB pixels (B, G, R, A bytes: on these little-endian machines the ints
 * 0xAARRGGBB that Android colours are) to bitmap.setPixels. */
static int toBitmap(JNIEnv *env, jobject bitmap, const uint8_t *argb, int width, int height) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    jmethodID getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    jmethodID setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    if (setPixels == NULL) return -1;
    if ((*env)->CallIntMethod(env, bitmap, getWidth) < width
            || (*env)->CallIntMethod(env, bitmap, getHeight) < height) return -1;
    jintArray pixels = (*env)->NewIntArray(env, width * height);
    if (pixels == NULL) return -1;
    (*env)->SetIntArrayRegion(env, pixels, 0, width * height, (const jint *) argb);
    (*env)->CallVoidMethod(env, bitmap, setPixels, pixels, 0, width, 0, 0, width, height);
    (*env)->DeleteLocalRef(env, pixels);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}

JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_fromNV21toABGR(JNIEnv *env, jclass cls, jobject srcY,
        jobject srcVU, jint width, jint height, jobject dst) {
    uint8_t *y, *vu, *abgr = memory(env, dst, (jlong) width * height * 4);
    if (nv21(env, srcY, srcVU, width, height, &y, &vu) != 0 || abgr == NULL) return -1;
    // ABGR is ARGB with red and blue swapped: libyuv's NV21ToABGR swaps them the same way
    return NV12ToARGBMatrix(y, width, vu, ALIGN2(width), abgr, width * 4, &kYvuJPEGConstants,
            width, height);
}

JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_fromNV21toBitmap(JNIEnv *env, jclass cls, jobject srcY,
        jobject srcVU, jint width, jint height, jobject bitmap) {
    uint8_t *y, *vu;
    if (nv21(env, srcY, srcVU, width, height, &y, &vu) != 0 || bitmap == NULL) return -1;
    uint8_t *argb = malloc((size_t) width * height * 4);
    if (argb == NULL) return -1;
    int result = NV21ToARGBMatrix(y, width, vu, ALIGN2(width), argb, width * 4,
            &kYuvJPEGConstants, width, height);
    if (result == 0) result = toBitmap(env, bitmap, argb, width, height);
    free(argb);
    return result;
}

JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_fromI420toNV21(JNIEnv *env, jclass cls, jobject srcY,
        jobject srcU, jobject srcV, jint width, jint height, jobject dstY, jobject dstVU) {
    I420 s;
    uint8_t *y, *vu;
    if (i420(env, srcY, srcU, srcV, width, height, &s) != 0
            || nv21(env, dstY, dstVU, s.stride, ALIGN2(height), &y, &vu) != 0) return -1;
    return I420ToNV21(s.y, s.stride, s.u, s.stride / 2, s.v, s.stride / 2, y, s.stride, vu,
            s.stride, width, height);
}

JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_fromI420toBitmap(JNIEnv *env, jclass cls, jobject srcY,
        jobject srcU, jobject srcV, jint width, jint height, jobject bitmap) {
    I420 s;
    if (i420(env, srcY, srcU, srcV, width, height, &s) != 0 || bitmap == NULL) return -1;
    uint8_t *argb = malloc((size_t) width * height * 4);
    if (argb == NULL) return -1;
    int result = J420ToARGB(s.y, s.stride, s.u, s.stride / 2, s.v, s.stride / 2, argb, width * 4,
            width, height);
    if (result == 0) result = toBitmap(env, bitmap, argb, width, height);
    free(argb);
    return result;
}

/* Rotates clockwise by rotation degrees (0, 90, 180 or 270); the destination has the rotated
 * size. */
JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_rotateI420(JNIEnv *env, jclass cls, jobject srcY,
        jobject srcU, jobject srcV, jint width, jint height, jobject dstY, jobject dstU,
        jobject dstV, jint rotation) {
    I420 s, d;
    int quarter = rotation == 90 || rotation == 270;
    if ((rotation != 0 && rotation != 180 && !quarter)
            || i420(env, srcY, srcU, srcV, width, height, &s) != 0
            || i420(env, dstY, dstU, dstV, quarter ? height : width, quarter ? width : height,
                    &d) != 0) return -1;
    return I420Rotate(s.y, s.stride, s.u, s.stride / 2, s.v, s.stride / 2, d.y, d.stride, d.u,
            d.stride / 2, d.v, d.stride / 2, width, height, (enum RotationMode) rotation);
}

/* Mirrors left to right. */
JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_mirrorI420(JNIEnv *env, jclass cls, jobject srcY,
        jobject srcU, jobject srcV, jint width, jint height, jobject dstY, jobject dstU,
        jobject dstV) {
    I420 s, d;
    if (i420(env, srcY, srcU, srcV, width, height, &s) != 0
            || i420(env, dstY, dstU, dstV, width, height, &d) != 0) return -1;
    return I420Mirror(s.y, s.stride, s.u, s.stride / 2, s.v, s.stride / 2, d.y, d.stride, d.u,
            d.stride / 2, d.v, d.stride / 2, width, height);
}

/* Scales to dstWidth x dstHeight with a libyuv FilterMode (ResizeMode: 0 none, 1 linear,
 * 2 bilinear, 3 box). */
JNIEXPORT jint JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_scaleI420(JNIEnv *env, jclass cls, jobject srcY,
        jobject srcU, jobject srcV, jint srcWidth, jint srcHeight, jobject dstY, jobject dstU,
        jobject dstV, jint dstWidth, jint dstHeight, jint filterMode) {
    I420 s, d;
    if (filterMode < kFilterNone || filterMode > kFilterBox
            || i420(env, srcY, srcU, srcV, srcWidth, srcHeight, &s) != 0
            || i420(env, dstY, dstU, dstV, dstWidth, dstHeight, &d) != 0) return -1;
    return I420Scale(s.y, s.stride, s.u, s.stride / 2, s.v, s.stride / 2, srcWidth, srcHeight,
            d.y, d.stride, d.u, d.stride / 2, d.v, d.stride / 2, dstWidth, dstHeight,
            (enum FilterMode) filterMode);
}

/* Copies the rectangle [left, right) x [top, bottom) of a plane with the given row and pixel
 * strides (an android.media.Image plane) into dst, packed: one byte per pixel, rows right - left
 * wide. */
JNIEXPORT void JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_cropPlane(JNIEnv *env, jclass cls, jobject srcBuffer,
        jobject dstBuffer, jint rowStride, jint pixelStride, jint left, jint top, jint right,
        jint bottom) {
    int width = right - left, height = bottom - top;
    if (left < 0 || top < 0 || width <= 0 || height <= 0 || pixelStride < 1) {
        fail(env, "empty crop");
        return;
    }
    uint8_t *src = memory(env, srcBuffer,
            (jlong) (bottom - 1) * rowStride + (jlong) (right - 1) * pixelStride + 1);
    uint8_t *dst = memory(env, dstBuffer, (jlong) width * height);
    if (src == NULL || dst == NULL) {
        fail(env, "crop out of the buffers");
        return;
    }
    src += (size_t) top * rowStride + (size_t) left * pixelStride;
    if (pixelStride == 1) {
        CopyPlane(src, rowStride, dst, width, width, height);
        return;
    }
    for (int row = 0; row < height; row++, src += rowStride)
        for (int x = 0; x < width; x++) *dst++ = src[x * pixelStride];
}

/* Crops the source (srcFormat 0: I420, 1: NV21) to [cropLeft, cropRight) x [cropTop, cropBottom),
 * rotates the crop clockwise by rotation degrees, then mirrors the result left to right if asked,
 * into I420 planes of the rotated crop's size. */
JNIEXPORT void JNICALL
Java_com_bq_ralrator_image_yuv_YuvJNI_transformI420(JNIEnv *env, jclass cls, jobject srcBuffer,
        jint srcWidth, jint srcHeight, jint srcFormat, jobject dstY, jobject dstU, jobject dstV,
        jboolean mirror, jint rotation, jint cropLeft, jint cropTop, jint cropRight,
        jint cropBottom) {
    int degrees = (rotation % 360 + 360) % 360;
    int width = cropRight - cropLeft, height = cropBottom - cropTop;
    if ((srcFormat != 0 && srcFormat != 1) || degrees % 90 != 0 || cropLeft < 0 || cropTop < 0
            || width <= 0 || height <= 0 || cropRight > srcWidth || cropBottom > srcHeight) {
        fail(env, "bad format, rotation or crop");
        return;
    }
    // an odd crop takes one more column or row where the source has it, to fill the even planes
    if (width % 2 && cropRight < srcWidth) width++;
    if (height % 2 && cropBottom < srcHeight) height++;
    int quarter = degrees == 90 || degrees == 270;
    int outWidth = quarter ? height : width, outHeight = quarter ? width : height;
    jlong srcSize = (jlong) ALIGN2(srcWidth) * ALIGN2(srcHeight) * 3 / 2;
    uint8_t *src = memory(env, srcBuffer, srcSize);
    I420 d;
    if (src == NULL || i420(env, dstY, dstU, dstV, outWidth, outHeight, &d) != 0) {
        fail(env, "buffers too small for the images");
        return;
    }
    // mirroring is done from a rotated copy
    size_t planeY = (size_t) d.stride * ALIGN2(outHeight), planeUV = planeY / 4;
    uint8_t *tmp = mirror ? malloc(planeY + 2 * planeUV) : NULL;
    I420 r = mirror ? (I420) { tmp, tmp + planeY, tmp + planeY + planeUV, d.stride } : d;
    if (mirror && tmp == NULL) {
        fail(env, "out of memory");
        return;
    }
    int result = ConvertToI420(src, srcSize, r.y, r.stride, r.u, r.stride / 2, r.v, r.stride / 2,
            cropLeft, cropTop, ALIGN2(srcWidth), ALIGN2(srcHeight), width, height,
            (enum RotationMode) degrees, srcFormat == 0 ? FOURCC_I420 : FOURCC_NV21);
    if (result == 0 && mirror)
        result = I420Mirror(r.y, r.stride, r.u, r.stride / 2, r.v, r.stride / 2, d.y, d.stride,
                d.u, d.stride / 2, d.v, d.stride / 2, outWidth, outHeight);
    free(tmp);
    if (result != 0) fail(env, "libyuv could not transform the image");
}
