/*
 * Shared by the stand-ins bokeh-lib.c and bokeh-singlecam-lib.c (the vendor's dual-camera and
 * single-camera bokeh engines): the plain blur they apply. The luma plane of a YUV 4:2:0 frame is
 * box-blurred with a radius that grows with the blur level and blended in away from the part kept
 * sharp (the faces when there are any, else a disc around the focus point), so the background
 * comes out blurred and the subject as it was. Chroma is copied unchanged.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int left, top, right, bottom; } bokeh_rect;

/* A row stride below the width means the rows are packed. */
static int bokeh_stride(int width, int stride) {
    return stride >= width ? stride : width;
}

static void bokeh_box(const unsigned char *in, unsigned char *out, int width, int height, int stride, int radius) {
    int *sums = malloc(sizeof(int) * (width + 1));
    unsigned char *rows = malloc((size_t) width * height);
    for (int y = 0; y < height; y++) {
        const unsigned char *row = in + (long) y * stride;
        sums[0] = 0;
        for (int x = 0; x < width; x++) sums[x + 1] = sums[x] + row[x];
        for (int x = 0; x < width; x++) {
            int a = x - radius < 0 ? 0 : x - radius, b = x + radius + 1 > width ? width : x + radius + 1;
            rows[(long) y * width + x] = (unsigned char) ((sums[b] - sums[a]) / (b - a));
        }
    }
    free(sums);
    sums = malloc(sizeof(int) * (height + 1));
    for (int x = 0; x < width; x++) {
        sums[0] = 0;
        for (int y = 0; y < height; y++) sums[y + 1] = sums[y] + rows[(long) y * width + x];
        for (int y = 0; y < height; y++) {
            int a = y - radius < 0 ? 0 : y - radius, b = y + radius + 1 > height ? height : y + radius + 1;
            out[(long) y * stride + x] = (unsigned char) ((sums[b] - sums[a]) / (b - a));
        }
    }
    free(sums);
    free(rows);
}

/*
 * Blurs the luma plane `in` into `out` (both width x height at the given stride) by the level
 * (0..100), keeping sharp the faces, or without faces a disc of a quarter of the smaller side
 * around (focusX, focusY). Returns 0, or -1 when it cannot allocate.
 */
static int bokeh_blur(const unsigned char *in, unsigned char *out, int width, int height, int stride, int level,
                      const bokeh_rect *faces, int faceCount, int focusX, int focusY) {
    int side = width < height ? width : height;
    int radius = level * side / 1600;
    if (radius < 1 || level <= 0) {
        for (int y = 0; y < height; y++) memcpy(out + (long) y * stride, in + (long) y * stride, width);
        return 0;
    }
    unsigned char *blurred = malloc((size_t) stride * height);
    if (blurred == NULL) return -1;
    bokeh_box(in, blurred, width, height, stride, radius);
    float sharp = side / 4.0f, feather = side / 8.0f;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            float distance;
            if (faceCount > 0) {
                distance = 1e9f;
                for (int i = 0; i < faceCount; i++) {
                    float dx = x < faces[i].left ? faces[i].left - x : x > faces[i].right ? x - faces[i].right : 0;
                    float dy = y < faces[i].top ? faces[i].top - y : y > faces[i].bottom ? y - faces[i].bottom : 0;
                    float d = dx > dy ? dx : dy;
                    if (d < distance) distance = d;
                }
            } else {
                float dx = x - focusX, dy = y - focusY;
                distance = dx * dx + dy * dy < sharp * sharp ? 0 : sqrtf(dx * dx + dy * dy) - sharp;
            }
            float weight = distance >= feather ? 1.0f : distance / feather;
            long at = (long) y * stride + x;
            out[at] = (unsigned char) (in[at] + (blurred[at] - in[at]) * weight);
        }
    }
    free(blurred);
    return 0;
}
