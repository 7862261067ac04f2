package com.bq.camera3.tuning

/**
 * Default noise reduction tables for Photosolid, shared by every default
 * PhotosolidConfig.
 *
 * Both tables have 11 slots, as the tuning screen writes them: slot 0 is always 0 and slots 1 to
 * 10 hold the value for 1 to 10 images. Until tuned, every slot holds the region's scalar default
 * (luma 15, chroma 1), so the strength does not depend on the number of images.
 */
object PhotosolidTuning {

    /** Luma noise reduction per number of images. */
    @JvmField
    val tuningProfile: FloatArray = floatArrayOf(0f, 15f, 15f, 15f, 15f, 15f, 15f, 15f, 15f, 15f, 15f)

    /** Chroma noise reduction per number of images. */
    @JvmField
    val bufferCount: IntArray = intArrayOf(0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1)
}
