/*
 * Acquires and releases a perflock by calling the platform's BoostFramework class through
 * reflection, and reports the outcome as a Boolean. The class, its instance and both methods are
 * looked up lazily on first use. Any exception from lookup or invocation is logged and returned as
 * false. getInstance hands out one shared instance.
 */
package com.bq.camera3.camera.hardware.perflock

import android.annotation.SuppressLint
import timber.log.Timber
import java.lang.reflect.Method

@SuppressLint("PrivateApi")
internal class PerflockManager private constructor() {

    companion object {
        private var instance: PerflockManager? = null

        /**
         * Creates the manager on the first call and returns the same object afterwards.
         */
        fun getInstance(): PerflockManager {
            if (instance == null) {
                instance = PerflockManager()
            }

            return instance!!
        }
    }

    /**
     * If the class is absent, Class.forName throws the first time this is touched inside acquire
     * or release, and that method's catch turns it into false.
     */
    private val boostFrameworkClass: Class<*>? by lazy {
        Class.forName("android.util.BoostFramework")
    }

    private val boostFrameworkInstance: Any? by lazy {
        boostFrameworkClass?.getConstructor()?.newInstance()
    }

    private val perflockAcquireMethod: Method? by lazy {
        boostFrameworkClass?.getMethod("perfLockAcquire", Int::class.java, IntArray::class.java)
    }
    private val perflockReleaseMethod: Method? by lazy {
        boostFrameworkClass?.getMethod("perfLockRelease")
    }

    /**
     * Acquires a perflock through BoostFramework and returns whether it succeeded.
     */
    fun acquirePerflock(duration: Int, opcodes: IntArray): Boolean {
        return try {
            // A null method or a null return value becomes -1 and counts as failure. Any
            // non-negative return, such as 0 or 3, counts as success.
            val perfLockResult = perflockAcquireMethod?.invoke(boostFrameworkInstance,
                                                               duration,
                                                               opcodes) as Int? ?: -1

            perfLockResult >= 0
        } catch (e: Exception) {
            Timber.d(e, "Error trying to acquire perflock:\n")
            false
        }
    }

    /**
     * Releases the perflock through BoostFramework and returns whether it succeeded.
     */
    fun releasePerflock(): Boolean {
        return try {
            val perfLockResult = perflockReleaseMethod?.invoke(boostFrameworkInstance) as Int? ?: -1

            perfLockResult >= 0
        } catch (e: Exception) {
            Timber.d(e, "Error trying to release perflock:\n")
            false
        }
    }
}
