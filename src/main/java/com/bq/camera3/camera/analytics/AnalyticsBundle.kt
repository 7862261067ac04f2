/*
 * Converts a map or key/value pairs into an Android Bundle for analytics, writing into the
 * supplied bundle or into a new one.
 */
package com.bq.camera3.camera.analytics

import android.os.Bundle

fun Map<String, Any?>.toAnalyticsBundle(outBundle: Bundle = Bundle()): Bundle =
        analyticsBundleOf(*entries.map { it.key to it.value }.toTypedArray(), outBundle = outBundle)

/**
 * Each value is written according to its runtime type. String is checked before CharSequence, so
 * strings go through putString. A Boolean is stored as an int, so true becomes 1. A null value or
 * any other type throws IllegalArgumentException, and pairs already written stay in outBundle.
 */
fun analyticsBundleOf(vararg pairs: Pair<String, Any?>, outBundle: Bundle = Bundle()): Bundle {
    pairs.forEach { (key, value) ->
        when (value) {
            is String -> outBundle.putString(key, value)
            is Char -> outBundle.putChar(key, value)
            is CharSequence -> outBundle.putCharSequence(key, value)
            is Float -> outBundle.putFloat(key, value)
            is Int -> outBundle.putInt(key, value)
            is Long -> outBundle.putLong(key, value)
            is Double -> outBundle.putDouble(key, value)
            is Boolean -> outBundle.putInt(key, if (value) 1 else 0)
            else -> throw IllegalArgumentException("$value is of a type that is not currently supported for analytics")
        }
    }

    return outBundle
}
