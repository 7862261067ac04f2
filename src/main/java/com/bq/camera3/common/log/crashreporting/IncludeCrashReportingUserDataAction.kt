/*
 * Actions carrying nullable user data that CrashReportingStore copies into its state for crash
 * reports.
 */
package com.bq.camera3.common.log.crashreporting

import com.bq.camera3.flux.Action

/**
 * Marks actions whose user data goes with the crash reports.
 */
interface IncludeCrashReportingUserDataAction : Action {
    fun getUserIdentifier(): String?

    fun getUserEmail(): String?

    fun getUsername(): String?
}
