/*
 * Holds Photosolid region configurations for the front, rear primary and rear auxiliary cameras
 * and picks one by ISO. Lookups for the rear primary camera go through an editable copy that
 * setRegion can overwrite. getRegions returns the arrays passed in at construction.
 */
package com.bq.camera3.camera.tuning

import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidConfig

class RegionSelector(regionArrayRearPrimary: Array<PhotosolidConfig>, regionArrayFront: Array<PhotosolidConfig>, regionArrayRearAux: Array<PhotosolidConfig>) {

    private val frontRegions: Array<PhotosolidConfig>
    private val rearPrimaryRegions: Array<PhotosolidConfig>
    private val rearAuxRegions: Array<PhotosolidConfig>
    /**
     * A copy of the rear primary array that selectRegion reads, so the regions setRegion saves are
     * used while getRegions still hands out the defaults.
     */
    private val regions = regionArrayRearPrimary.clone()
    private var modified = false

    init {
        this.rearPrimaryRegions = regionArrayRearPrimary
        this.frontRegions = regionArrayFront
        this.rearAuxRegions = regionArrayRearAux
    }

    // Returns the region whose ISO range [minIso, next.minIso) contains the given ISO.
    fun selectRegion(iso: Int, isRear: Boolean, isAux: Boolean): PhotosolidConfig {
        val regionArray = when (isRear) {
            true -> when (isAux) {
                true -> rearAuxRegions
                false -> regions
            }
            false -> frontRegions
        }
        val firstRegion = regionArray[0]
        if (regionArray.size == 1) return firstRegion
        var currentRegion = firstRegion
        var nextRegion = regionArray[1]

        if (iso < currentRegion.minIso) {
            return firstRegion
        }
        for (i in 1 until regionArray.size) {
            if (iso >= currentRegion.minIso && iso < nextRegion.minIso) {
                break
            }
            currentRegion = nextRegion
            // Once i reaches the last index, nextRegion is left as it is, so the loop ends with
            // currentRegion on the last region.
            nextRegion = when {
                i < (regionArray.size - 1) -> regionArray[i + 1]
                else -> nextRegion
            }
        }
        return currentRegion
    }

    /**
     * There is no auxiliary branch, so rear callers always get the primary array.
     */
    fun getRegions(isRear: Boolean): Array<PhotosolidConfig> = when (isRear) {
        true -> rearPrimaryRegions
        false -> frontRegions
    }

    /**
     * Only the rear primary copy is written; rearIndex must be within that array or this throws
     * ArrayIndexOutOfBoundsException.
     */
    fun setRegion(rearIndex: Int, region: PhotosolidConfig) {
        modified = true
        regions[rearIndex] = region
    }

}
