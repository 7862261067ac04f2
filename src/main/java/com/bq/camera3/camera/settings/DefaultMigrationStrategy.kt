/*
 * Migrates "Key=value" settings-file lines to version 5 in chained steps, each taking the previous
 * step's output. Before 3, the Grid value ONE_ONE becomes OFF. Before 4, BokehBlur is reset to 63.
 * Before 5, the super-resolution tuning lines are dropped. canMigrate accepts only ranges ending
 * at 5.
 */
package com.bq.camera3.camera.settings

import com.bq.camera3.camera.settings.settingsvalues.CommonSettingsValues
import timber.log.Timber

class DefaultMigrationStrategy: MigrationStrategy {
    override fun migrate(fileLines: List<String>, start: Int, end: Int, from: Int,
                         to: Int): List<String> {
        // For example, from=2 and to=5 runs all three steps in order.
        var linesAux= if(from < 3 && to >= 3) migrateGridSetting(fileLines) else fileLines
        // The caller's loop starts at 1 whatever the stored version, so a file already at 4
        // keeps its blur.
        linesAux=if(start < 4 && from < 4 && to >= 4) migrateBokehBlurSetting(linesAux) else linesAux
        // This step needs to be exactly 5; a target above 5 skips it.
        linesAux=if(from < 5 && to == 5) deleteSuperResolutionSetting(linesAux) else linesAux

        Timber.v("Migration is not needed")
        return linesAux
        }

    private fun deleteSuperResolutionSetting(fileLines: List<String>): List<String>{
        return fileLines.mapNotNull { line ->
            if (line.startsWith("SuperResolutionTuningDialog") || line.startsWith("SuperResolutionUpscaleTuningDialog")) null else line
        }
    }

    private fun migrateBokehBlurSetting(fileLines: List<String>): List<String> {
        return fileLines.map { line ->
            if (line.startsWith("BokehBlur")){
                // The text after '=' is replaced with 63, so "BokehBlur=50" becomes
                // "BokehBlur=63".
                line.replace(line.substring(line.indexOf("=") + 1, line.length), 63.toString())
            }else{
                line
            }
        }
    }

    private fun migrateGridSetting(fileLines: List<String>): List<String> {
        return fileLines.map { line ->
            if(line.startsWith("Grid")){
                val gridValue = line.substring(line.indexOf("=") + 1, line.length)
                // Only ONE_ONE is remapped; any other grid value is left unchanged.
                if ("ONE_ONE" == gridValue) {
                    line.replace(gridValue, CommonSettingsValues.GridValues.OFF.toString())
                } else line
            }else line
        }
    }

    override fun canMigrate(start: Int, end: Int): Boolean {
        // Accepts only ranges that start below 5 and end at exactly 5.
        return start < 5 && end == 5
    }



}
