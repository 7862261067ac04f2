package com.bq.camera3.common.log

/**
 * Finds the differences within a state.
 *
 * The package path limits the analysis to the classes within the package.
 */
internal data class DiffFinder(private val packagePath: String)
