/*
 * Turns dispatched actions into analytics calls: init subscribes to four action types on the
 * dispatcher and passes each one to the AnalyticsController. Analytics events and user ids are
 * checked for presence, unwrapped and deduplicated, so a value equal to the one just sent is not
 * sent again. User properties are set on the io scheduler and screens are logged on the Android
 * main thread. Events and user ids run on whatever thread the dispatcher emits on.
 */
package com.bq.camera3.camera.analytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import com.bq.camera3.flux.Store

class AnalyticsStore(private val analyticsController: AnalyticsController) : Store<Any>() {

    override fun init() {
        // Event params are converted with toAnalyticsBundle, so a param of an unsupported type
        // makes that conversion throw inside this subscriber.
        dispatcher.subscribe(AnalyticsAction::class.java)
                .filter(AnalyticsEventPredicate)
                .map(AnalyticsEventExtractor)
                .distinctUntilChanged()
                .subscribe { event: AnalyticsEvent ->
                    analyticsController.logEvent(event.name, event.params.toAnalyticsBundle())
                }

        dispatcher.subscribe(UserIdAnalyticsAction::class.java)
                .filter(UserIdPresentPredicate)
                .map(UserIdExtractor)
                .distinctUntilChanged()
                .subscribe { userId: String ->
                    analyticsController.setUserId(userId)
                }

        dispatcher.subscribe(UserPropertyAnalyticsAction::class.java)
                .observeOn(Schedulers.io())
                .subscribe { action: UserPropertyAnalyticsAction ->
                    analyticsController.setUserProperty(action.propertyKey, action.propertyValue)
                }

        dispatcher.subscribe(SetAnalyticsCurrentActivityAction::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { action: SetAnalyticsCurrentActivityAction ->
                    analyticsController.logScreen(action.activity, action.name)
                }
    }

    /**
     * Removing null events here keeps the !! in AnalyticsEventExtractor from throwing. Actions
     * removed here never reach distinctUntilChanged, so for events A, a suppressed B, then A, the
     * second A is still dropped.
     */
    private object AnalyticsEventPredicate : Predicate<AnalyticsAction> {
        override fun test(t: AnalyticsAction): Boolean = isSendable(t)
        private fun isSendable(analyticsAction: AnalyticsAction): Boolean =
                analyticsAction.analyticsEvent != null && analyticsAction.shouldSendAnalyticsEvent()
    }

    private object AnalyticsEventExtractor : Function<AnalyticsAction, AnalyticsEvent> {
        override fun apply(t: AnalyticsAction): AnalyticsEvent = extractEvent(t)
        private fun extractEvent(analyticsAction: AnalyticsAction): AnalyticsEvent =
                analyticsAction.analyticsEvent!!
    }

    /**
     * This null check lets UserIdExtractor unwrap the id with !!.
     */
    private object UserIdPresentPredicate : Predicate<UserIdAnalyticsAction> {
        override fun test(t: UserIdAnalyticsAction): Boolean = hasUserId(t)
        private fun hasUserId(userIdAnalyticsAction: UserIdAnalyticsAction): Boolean =
                userIdAnalyticsAction.userId != null
    }

    private object UserIdExtractor : Function<UserIdAnalyticsAction, String> {
        override fun apply(t: UserIdAnalyticsAction): String = extractUserId(t)
        private fun extractUserId(userIdAnalyticsAction: UserIdAnalyticsAction): String =
                userIdAnalyticsAction.userId!!
    }
}
