package p.haeg.adnetwork

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

internal object ForegroundActivityTracker {

    /**
     * Held weakly so the tracker does not keep a finished Activity alive.
     */
    private var activityRef = WeakReference<Activity?>(null)

    private var callbacks: ActivityTrackingCallbacks? = null

    /**
     * With no current Activity, nothing is registered. Each call replaces the callbacks instance
     * registered before, so one resume is posted once.
     */
    fun register(appEventBus: EventBus) {
        val activity = ActivityProvider.get() ?: return
        callbacks?.let { activity.application?.unregisterActivityLifecycleCallbacks(it) }
        callbacks = ActivityTrackingCallbacks(appEventBus).also { activity.application?.registerActivityLifecycleCallbacks(it) }
        activityRef = WeakReference(activity)
    }

    fun getCurrentActivity(): Activity? = activityRef.get() ?: ActivityProvider.get()

    private class ActivityTrackingCallbacks(
        private val appEventBus: EventBus,
    ) : Application.ActivityLifecycleCallbacks {
        /** The app's started activities; registered while one shows. At 0 the user has left the app. */
        private var startedActivities = 1

        override fun onActivityCreated(
            activity: Activity,
            savedInstanceState: Bundle?,
        ) = Unit

        override fun onActivityStarted(activity: Activity) {
            // The user comes back to the app: the abnormal-ad manager keeps when.
            if (startedActivities++ == 0) {
                AbnormalAdManager.updateReturnToAppTimestamp(System.currentTimeMillis())
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // Clearing the old reference also empties the one handed to earlier subscribers.
            activityRef.clear()
            activityRef = WeakReference(activity)
            appEventBus.post(AdEvent.ON_FOREGROUND_ACTIVITY_CHANGED, activityRef)
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) {
            startedActivities = maxOf(0, startedActivities - 1)
            // Cleared only when it still points at this Activity, so a late stop after the next
            // resume keeps the newer one.
            if (activityRef.get() === activity) {
                activityRef.clear()
            }
        }

        override fun onActivitySaveInstanceState(
            activity: Activity,
            outState: Bundle,
        ) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            if (activityRef.get() === activity) {
                activityRef.clear()
            }
        }
    }
}
