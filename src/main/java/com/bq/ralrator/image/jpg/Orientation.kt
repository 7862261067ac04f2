/*
 * Lists JPEG orientation operations, each carrying the integer code passed to the native
 * transform.
 */
package com.bq.ralrator.image.jpg

enum class Orientation(val nativeValue: Int) {
    NONE(0),
    FLIP_H(1),
    FLIP_V(2),
    ROTATE_90(5),
    ROTATE_180(6),
    ROTATE_270(7)
}
