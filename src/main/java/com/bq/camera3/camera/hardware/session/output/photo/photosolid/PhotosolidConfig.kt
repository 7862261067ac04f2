/*
 * Holds the Photosolid processing parameters for one configuration region, with a default for
 * every field, so callers set only the values they need by name or through the generated copy().
 * Every field is a read-only val except the two tables, which are var properties whose defaults
 * come from PhotosolidTuning. copy() passes on the same array references unless new arrays are
 * given.
 */
package com.bq.camera3.camera.hardware.session.output.photo.photosolid

import com.bq.camera3.tuning.PhotosolidTuning

/** Photosolid processing parameters for one configuration region. */
data class PhotosolidConfig(
    val    minIso                          : Int     =         800,
    val    numImages                       : Int     =           8,
    val    picturesMerged                  : Int     =           5,
    val    blur                            : Float   =      0.700f,
    val    texturePreservation             : Int     =           3,
    val    lumaNoiseReduction              : Float   =     15.000f,
    val    chromaNoiseReduction            : Float   =      1.000f,
    val    chromaNoiseReductionIteration   : Int     =           2,
    val    saturationLevel                 : Int     =        1024,
    val    sharpness                       : Int     =         500,
    val    sharpnessEnhanceThreshold       : Double  =       2.000,
    val    enhanceScales1                  : Float   =      0.200f,
    val    enhanceScales2                  : Float   =       0.60f,
    val    gain                            : Int     =         100,
    val    gamma                           : Int     =         100,
    val    contrast                        : Int     =           0,
    val    weakUvnrIteration               : Int     =           1,
    val    autoScaling                     : Int     =           1,
    val    gaussBlurSigma                  : Int     =           0,
    var    lumaNoiseReductionTable         : FloatArray = PhotosolidTuning.tuningProfile,
    var    chromaNoiseReductionTable       : IntArray = PhotosolidTuning.bufferCount
) {
    // The companion is named Defaults, so Kotlin code can call it as
    // PhotosolidConfig.defaults() and Java code as
    // PhotosolidConfig.Defaults.defaults().
    companion object Defaults {
        /**
         * Builds a config from every constructor default. Each call returns a new instance, so
         * reassigning its var table properties does not touch configs from other calls.
         */
        fun defaults() = PhotosolidConfig()
    }
}
