/*
 * Supplies default user data for analytics and crash reporting: the user id is the Firebase
 * instance id, and email and username are absent.
 */
package com.bq.camera3.common.log

import com.bq.camera3.camera.analytics.UserIdAnalyticsAction
import com.bq.camera3.common.log.crashreporting.IncludeCrashReportingUserDataAction
import com.google.firebase.iid.FirebaseInstanceId

/**
 * Action to notify that the app has been started.
 */
interface ApplicationOpenedAction : UserIdAnalyticsAction, IncludeCrashReportingUserDataAction {

    /**
     * Read fresh on each call, from the same source as userId.
     */
    override fun getUserIdentifier(): String? {
        return FirebaseInstanceId.getInstance().id
    }

    override val userId: String?
        get() = FirebaseInstanceId.getInstance().id

    override fun getUserEmail(): String? {
        return null
    }

    override fun getUsername(): String? {
        return null
    }
}
