/*
 * Logs each non-silent action that passes through the interceptor chain, with its dispatch time,
 * the time since the previous action and every store state that changed. It snapshots all store
 * states before and after passing the action on. It then builds a boxed text block and writes it
 * through Timber from a Completable that is not returned.
 */
package com.bq.camera3.common.log

import com.bq.camera3.flux.Action
import com.bq.camera3.flux.Interceptor
import com.bq.camera3.flux.Store
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class StoreLoggingInterceptor(stores: Collection<Store<*>>) : Interceptor {

    /**
     * Copied to a list so the before and after arrays index the stores in the same order.
     */
    private val stores = stores.toList()

    /**
     * Set at construction, so the first gap is measured from creation time.
     */
    private var lastTimestamp = System.currentTimeMillis()
    private var actionCounter: Long = 0

    private var diffFinder = DiffFinder("com.bq.camera3")

    override fun proceed(
        action: Action,
        chain: Interceptor.Chain
    ): Action {
        // Use silent action to avoid being logged.
        if (action is SilentAction) {
            return chain.proceed(action)
        }
        // Placeholder Unit values, each overwritten by a store's state below.
        val beforeStates = Array<Any>(stores.size) { Unit }
        val afterStates = Array<Any>(stores.size) { Unit }

        var index = 0
        for (store in stores) {
            beforeStates[index++] = store.state()
        }

        val actionTimestamp = System.currentTimeMillis()
        // Capped at 9999 ms, so a 12000 ms gap prints as +9999ms.
        val timeSinceLastAction = Math.min(actionTimestamp - lastTimestamp, 9999L)
        lastTimestamp = actionTimestamp
        actionCounter++

        val result = chain.proceed(action)

        val dispatchFinished = System.currentTimeMillis()
        val dispatchTime = dispatchFinished - actionTimestamp

        index = 0
        for (store in stores) {
            afterStates[index++] = store.state()
        }

        Completable.fromAction(object : io.reactivex.functions.Action {
            override fun run() {
                val sb = StringBuilder()
                sb.append("\u250c\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\n")
                // actionCounter % 10 shows only the last digit, so the 23rd action prints [3].
                sb.append(String.format("\u251c\u2500> %s %dms [+%dms][%d] - %s", action.javaClass.simpleName, dispatchTime, timeSinceLastAction, actionCounter % 10, action)).append("\n")

                // The chain returned a different action, so both are printed.
                if (result != action) {
                    sb.append(String.format("\u2502   %s", "=== Action has been intercepted, result: ===")).append("\n")
                    sb.append(String.format("\u251c\u2500> %s %dms [+%dms][%d] - %s", result.javaClass.simpleName, dispatchTime, timeSinceLastAction, actionCounter % 10, result)).append("\n")
                }

                for (i in beforeStates.indices) {
                    val before = beforeStates[i]
                    val after = afterStates[i]
                    // Identity comparison: only a store whose state object was replaced is
                    // printed, and it shows the full new state rather than a diff.
                    if (before !== after) {
                        val stateDiff: () -> String = { after.toString() }
                        sb.append(String.format("\u2502   %s", stateDiff())).append("\n")
                    }
                }
                sb.append("\u2514\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500").append("\n")

                if (action !is SilentAction) {
                    Timber.tag("LoggerStore").i(sb.toString())
                }
            }
        }).let { if (DebugFlags.enabled) it.subscribeOn(Schedulers.single()) else it }
            .also { it.subscribe() } // Don't return the completable in order to don't make the interceptor wait to complete the task

        return result
    }
}
