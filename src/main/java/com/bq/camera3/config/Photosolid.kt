/*
 * Picks a Photosolid tuning profile for the device type and holds the fixed preset tables it is
 * built from. The init block switches on the device type and hands up to three preset arrays from
 * the companion object to a RegionSelector, leaving the profile null for any other device. Every
 * preset is a PhotosolidTunnelConfig built from constant arguments plus one of two luma/chroma
 * table pairs. Nothing changes after construction, so the profile chosen here is the one callers
 * read for the life of the object.
 */
package com.bq.camera3.config

import com.bq.camera3.camera.hardware.session.output.photo.photosolid.PhotosolidConfig as PhotosolidTunnelConfig
import com.bq.camera3.camera.tuning.RegionSelector
import com.bq.camera3.config.DeviceConfig.DeviceType
import timber.log.Timber

/**
 * As a data class, equality, hashCode and copy depend only on deviceType, because every other
 * property is declared in the body; two instances for the same device compare equal.
 */
data class Photosolid(val deviceType: DeviceType) {

    /**
     * Both buffer counts start at 2 and no branch of the init block changes them, so they stay 2
     * for every device type.
     */
    var bufferCount = 2
        private set
    var maxBufferCount = 2
        private set

    // Stays null for devices without a Photosolid configuration
    var tuningProfile : RegionSelector? = null
        private set

    /**
     * Each branch sets only the tuning profile; the companion object is loaded on first access
     * here, so its preset arrays are already filled when they are passed in.
     */
    init {
        when (deviceType) {

            // ZANGYA_PRO passes an empty third array, so its selector gets two four-entry preset
            // sets and nothing in the third slot.
            DeviceType.ZANGYA_PRO -> {
                tuningProfile = RegionSelector(zangyaProPresets, zangyaAltPresets, emptyArray())
            }

            // This branch builds exactly the same selector as ZANGYA_PRO, so the two device types
            // share tuning, and a change to either set affects both.
            DeviceType.ZANGYA -> {
                tuningProfile = RegionSelector(zangyaProPresets, zangyaAltPresets, emptyArray())
            }

            // ZERO_6 is the only device that fills all three slots: its own four presets, the
            // ZANGYA set second, and the single-entry default set third.
            DeviceType.ZERO_6 -> {
                tuningProfile = RegionSelector(zero6Presets, zangyaPresets, defaultPresets)

            }

            // The two Bardock types differ only in their first array; both pass the same
            // bardockAltPresets second and an empty third.
            DeviceType.BARDOCK_PREMIUM -> {
                tuningProfile = RegionSelector(bardockPremiumPresets, bardockAltPresets, emptyArray())
            }

            DeviceType.BARDOCK -> {
                tuningProfile = RegionSelector(bardockPresets, bardockAltPresets, emptyArray())
            }

            else -> {
                // Reaching here leaves tuningProfile null, so callers must handle the missing
                // profile for these device types.
                Timber.d("There is no Photosolid configuration for $deviceType")
            }
        }
    }

    /**
     * Declaration order matters inside this object: the tables come first, then the presets that
     * reference them, then the arrays that collect the presets. Moving an array above its presets
     * would fill it with nulls at initialization.
     */
    companion object {

        // Luma and chroma tables handed to every preset
        val ZERO_6_PHOTOSOLID_LUMA_TABLE = floatArrayOf(0f, 100f, 16f, 8f, 6f, 4f, 3f, 2f, 1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f)
        /**
         * This chroma table holds the same values as defaultChromaTable; of the two pairs, only
         * the luma tables differ, and only at their second entry.
         */
        val ZERO_6_PHOTOSOLID_CHROMA_TABLE = intArrayOf(0, 64, 32, 16, 8, 4, 4, 4, 4, 4, 0, 0, 0, 0, 0, 0)

        /**
         * The ZANGYA_PRO, ZANGYA alt and all Bardock presets use this pair; the ZERO_6, ZANGYA and
         * default presets use the pair above.
         */
        val defaultLumaTable = floatArrayOf(0f, 32f, 16f, 8f, 6f, 4f, 3f, 2f, 1f, 1f, 1f, 0f, 0f, 0f, 0f, 0f)
        val defaultChromaTable = intArrayOf(0, 64, 32, 16, 8, 4, 4, 4, 4, 4, 0, 0, 0, 0, 0, 0)

        /**
         * Only reached through defaultPresets, which ZERO_6 passes as its third array.
         */
        private val defaultPreset = PhotosolidTunnelConfig(
                0, 8, 6,
                0.2f, 70,
                1.5f, 1.5f,
                2, 1072, 400,
                0.5, 0.1f, 4f, 99, 99,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        /**
         * In each four-preset set the first argument grows from A to D; here it goes 500, 800,
         * 2000, 3500 while the next two rise from 5 and 4 to 8 and 7.
         */
        private val zero6PresetA = PhotosolidTunnelConfig(
                500, 5, 4,
                0.7f, 70,
                2.5f, 1.5f,
                2, 1072, 1200, 0.0,
                0.9f, 4f, 99, 99,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        private val zero6PresetB = PhotosolidTunnelConfig(
                800, 6, 5,
                0.7f, 70,
                2.8f, 2f,
                2, 1048, 1300, 0.0,
                1f, 4f, 99, 99,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        private val zero6PresetC = PhotosolidTunnelConfig(
                2000, 7, 6,
                0.4f, 70,
                5.5f, 3f,
                2, 1048, 1300, 0.0,
                1f, 4f, 99, 97,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        private val zero6PresetD = PhotosolidTunnelConfig(
                3500, 8, 7,
                0.4f, 70,
                6f, 3.5f,
                2, 1048, 1300, 0.0,
                1f, 4f, 99, 95,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        /**
         * Across A to D only three arguments change: the first (500 to 3920), the one after 1024
         * (650 to 1100) and the last of the 99 group (99 down to 95). This set is used only as
         * ZERO_6's second array.
         */
        private val zangyaPresetA = PhotosolidTunnelConfig(
                500, 8, 6,
                0.4f, 70,
                0.1f, 1.5f,
                2, 1024, 650, 0.0,
                0.1f, 4f, 99, 99,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        private val zangyaPresetB = PhotosolidTunnelConfig(
                1600, 8, 6,
                0.4f, 70,
                0.1f, 1.5f,
                2, 1024, 800, 0.0,
                0.1f, 4f, 99, 99,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        private val zangyaPresetC = PhotosolidTunnelConfig(
                2700, 8, 6,
                0.4f, 70,
                0.1f, 1.5f,
                2, 1024, 950, 0.0,
                0.1f, 4f, 99, 97,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        private val zangyaPresetD = PhotosolidTunnelConfig(
                3920, 8, 6,
                0.4f, 70,
                0.1f, 1.5f,
                2, 1024, 1100, 0.0,
                0.1f, 4f, 99, 95,
                0, 0,
                1, 0,
                ZERO_6_PHOTOSOLID_LUMA_TABLE, ZERO_6_PHOTOSOLID_CHROMA_TABLE)

        /**
         * In this set the first argument doubles roughly each step, 500, 1000, 2000, 4000, while
         * the value after 1024 falls from 900 to 200.
         */
        private val zangyaProPresetA = PhotosolidTunnelConfig(
                500, 5, 4,
                0.4f, 70,
                2f, 2f,
                2, 1024, 900, 0.0,
                1f, 4f, 99, 97,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val zangyaProPresetB = PhotosolidTunnelConfig(
                1000, 6, 5,
                0.4f, 70,
                4f, 2.5f,
                2, 1024, 900, 0.0,
                1f, 4f, 99, 95,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val zangyaProPresetC = PhotosolidTunnelConfig(
                2000, 7, 6,
                0.4f, 70,
                8f, 4f,
                2, 1024, 300, 0.0,
                1f, 4f, 99, 93,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val zangyaProPresetD = PhotosolidTunnelConfig(
                4000, 8, 7,
                0.4f, 70,
                8f, 4f,
                2, 1024, 200, 0.0,
                1f, 4f, 99, 90,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        /**
         * Shared by ZANGYA and ZANGYA_PRO as their second array; A to D raise the first argument
         * from 500 to 4544 and the following float pair from 1 and 1.5 up to 5 and 3.
         */
        private val zangyaAltPresetA = PhotosolidTunnelConfig(
                500, 8, 6,
                0.4f, 70,
                1f, 1.5f,
                2, 1024, 800, 0.0,
                0.1f, 4f, 99, 99,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val zangyaAltPresetB = PhotosolidTunnelConfig(
                1600, 8, 6,
                0.4f, 70,
                2f, 2f,
                2, 1024, 800, 0.0,
                0.1f, 4f, 99, 97,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val zangyaAltPresetC = PhotosolidTunnelConfig(
                2800, 8, 6,
                0.4f, 70,
                3.5f, 2.5f,
                2, 1024, 800, 0.0,
                0.1f, 4f, 99, 95,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val zangyaAltPresetD = PhotosolidTunnelConfig(
                4544, 8, 6,
                0.4f, 70,
                5f, 3f,
                2, 1024, 800, 0.0,
                0.1f, 4f, 99, 90,
                0, 0,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        /**
         * The Bardock sets are the only ones passing 128, 10f, 100, 100 and the pair 0, 2 where
         * the other sets use 70, 4f, 99-range values and 0, 0.
         */
        private val bardockPremiumPresetA = PhotosolidTunnelConfig(
                800, 8, 3,
                0.7f, 128,
                0.7f, 1f,
                2, 1024, 300, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockPremiumPresetB = PhotosolidTunnelConfig(
                1215, 8, 4,
                0.7f, 128,
                3f, 1f,
                2, 1024, 300, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockPremiumPresetC = PhotosolidTunnelConfig(
                1900, 8, 5,
                0.4f, 128,
                2f, 3f,
                2, 1024, 150, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockPremiumPresetD = PhotosolidTunnelConfig(
                3200, 8, 5,
                0.4f, 128,
                1f, 5f,
                2, 1024, 50, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        /**
         * Each Bardock preset matches the Bardock Premium one with the same letter except for the
         * first two arguments; here the second is 7 instead of 8, so a shared change must be made
         * in both sets.
         */
        private val bardockPresetA = PhotosolidTunnelConfig(
                800, 7, 3,
                0.7f, 128,
                0.7f, 1f,
                2, 1024, 300, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockPresetB = PhotosolidTunnelConfig(
                1600, 7, 4,
                0.7f, 128,
                3f, 1f,
                2, 1024, 300, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockPresetC = PhotosolidTunnelConfig(
                2200, 7, 5,
                0.4f, 128,
                2f, 3f,
                2, 1024, 150, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockPresetD = PhotosolidTunnelConfig(
                3000, 7, 5,
                0.4f, 128,
                1f, 5f,
                2, 1024, 50, 0.0,
                0.2f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        /**
         * Both Bardock types pass this set second; its first argument climbs only from 800 to
         * 1500, a narrower span than the other sets.
         */
        private val bardockAltPresetA = PhotosolidTunnelConfig(
                800, 8, 2,
                0.7f, 128,
                0.3f, 1f,
                2, 1024, 150, 0.0,
                0.1f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockAltPresetB = PhotosolidTunnelConfig(
                900, 8, 2,
                0.7f, 128,
                1f, 1f,
                2, 1024, 350, 0.0,
                0.1f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        private val bardockAltPresetC = PhotosolidTunnelConfig(
                1300, 9, 3,
                0.7f, 128,
                1.5f, 1f,
                2, 1024, 300, 0.0,
                0.1f, 10f, 100, 100,
                0, 2,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        /**
         * Identical to bardockAltPresetC apart from the first argument and the float after 128 (1f
         * instead of 1.5f).
         */
        private val bardockAltPresetD = PhotosolidTunnelConfig(
                1500, 9, 3,
                0.7f, 128,
                1f, 1f,
                2, 1024, 300, 0.0,
                0.1f, 10f, 100, 100,
                0, 2 ,
                1, 0,
                defaultLumaTable, defaultChromaTable)

        /**
         * Each array keeps presets in A to D order, so position matches the rising first argument.
         */
        private val zero6Presets = arrayOf(zero6PresetA, zero6PresetB, zero6PresetC, zero6PresetD)
        /**
         * A single-entry set, unlike the four-entry sets below.
         */
        private val defaultPresets = arrayOf(defaultPreset)
        private val zangyaPresets = arrayOf(zangyaPresetA, zangyaPresetB, zangyaPresetC, zangyaPresetD)
        private val zangyaProPresets = arrayOf(zangyaProPresetA, zangyaProPresetB, zangyaProPresetC, zangyaProPresetD)
        private val zangyaAltPresets = arrayOf(zangyaAltPresetA, zangyaAltPresetB, zangyaAltPresetC, zangyaAltPresetD)
        /**
         * RegionSelector receives these arrays, not copies, so editing a preset here changes what
         * every device using this set receives.
         */
        private val bardockPremiumPresets = arrayOf(bardockPremiumPresetA, bardockPremiumPresetB, bardockPremiumPresetC, bardockPremiumPresetD)
        private val bardockPresets = arrayOf(bardockPresetA, bardockPresetB, bardockPresetC, bardockPresetD)
        private val bardockAltPresets = arrayOf(bardockAltPresetA, bardockAltPresetB, bardockAltPresetC, bardockAltPresetD)
    }

}
