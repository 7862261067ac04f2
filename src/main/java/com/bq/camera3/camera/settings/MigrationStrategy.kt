package com.bq.camera3.camera.settings

/**
 * Implementations take a list of setting lines and return the migrated list, leaving the input
 * untouched.
 */
interface MigrationStrategy {
    /**
     * Apply the current migration strategy.
     *
     * @param fileLines      Lines to migrate.
     * @return A new list containing the migrated lines.
     */
    fun migrate(
        fileLines: List<String>, start: Int, end: Int, from: Int,
        to: Int
    ): List<String>

    /**
     * Returns whether this migration strategy can be applied or not.
     */
    fun canMigrate(start: Int, end: Int): Boolean
}
