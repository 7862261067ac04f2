/*
 * Lists image transformation kinds, each shifting a Long left by its own bit count.
 */
package com.bq.camera3.camera.performance.actions

enum class TransformationType(private val bitsToMove: Int) {
    ENCODE_YUV_TO_JPEG(1),
    ENCODE_JPEG_TO_YUV(2),

    TRANSFORM(3),
    ROTATE(4),
    REDUCE(5),
    MIRROR(6),
    ;

    fun shiftLeft(l: Long): Long {
        return l shl bitsToMove
    }
}
