/*
 * Registers and removes per-Activity lifecycle callbacks that forward resume and stop events to
 * lambdas. Registration happens only on Android Q and later, where Activity-level registration
 * exists. The returned listener must be kept and later passed, with the same activity, to
 * unregisterCallbacksSafely. Exceptions from registering or unregistering are logged and not
 * thrown.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Application
import android.os.Build

internal object LifecycleCallbackHelper {

    /**
     * Returns null and calls onSkip when the activity is null or the device is below Q. The
     * listener is returned even when registering it threw and the error was only logged.
     */
    fun registerResumeStopCallbacks(
        activity: Activity?,
        onStoppedCallback: (Activity) -> Unit,
        onResumedCallback: (Activity) -> Unit,
        onSkip: (() -> Unit)? = null,
    ): Application.ActivityLifecycleCallbacks? =
        if (activity == null) {
            onSkip?.invoke()
            null
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val listener =
                CallbackLifecycleListener(
                    onStopped = onStoppedCallback,
                    onResumed = onResumedCallback,
                )
            registerCallbacks(activity, listener)
            listener
        } else {
            onSkip?.invoke()
            null
        }

    private class CallbackLifecycleListener(
        private val onStopped: (Activity) -> Unit,
        private val onResumed: (Activity) -> Unit,
    ) : ActivityLifecycleAdapter() {
        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            onResumed(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            onStopped(activity)
        }
    }

    fun unregisterCallbacks(
        activity: Activity?,
        callbacks: Application.ActivityLifecycleCallbacks?,
    ) {
        if (callbacks != null && activity != null) {
            try {
                activity.unregisterActivityLifecycleCallbacks(callbacks)
            } catch (exception: Exception) {
                Logger.logException(exception)
            }
        }
    }

    fun registerCallbacks(
        activity: Activity?,
        callbacks: ActivityLifecycleAdapter?,
    ) {
        if (callbacks != null && activity != null) {
            try {
                activity.registerActivityLifecycleCallbacks(callbacks)
            } catch (exception: Exception) {
                Logger.logException(exception)
            }
        }
    }

    fun unregisterCallbacksSafely(
        activity: Activity?,
        callbacks: Application.ActivityLifecycleCallbacks?,
    ) {
        // This uses the same version check as registration, so below Q nothing is called on the
        // activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unregisterCallbacks(activity, callbacks)
        }
    }
}
