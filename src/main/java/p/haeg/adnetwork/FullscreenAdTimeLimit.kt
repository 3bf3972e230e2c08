/*
 * Enforces a publisher time limit on a fullscreen ad. When the event bus reports the ad's activity
 * or dialog as displayed, a coroutine waits publisherTimeout seconds and then force closes the ad.
 * Close and block events stop the timer and end the feature through finish(). For activities, stop
 * and resume callbacks pause and restart the timer, and totalDuration carries the time already
 * spent across those runs. Force closing posts BEFORE_AD_FORCE_CLOSED and acts only in that
 * event's callback. Activities whose class is not in classNameList are reported as errors instead
 * of being closed.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.app.Application
import android.app.Dialog
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * classNameList holds fully qualified activity class names. An empty list turns off the activity
 * path of forceCloseAd.
 */
internal abstract class FullscreenAdTimeLimit(
    protected var listener: EventBus?,
    val coroutineScope: CoroutineScope,
    private val mediation: AdSdk,
    val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>,
) : AdFeature(), AdEventsSource {

    /**
     * Given in seconds. A value of zero or less means startTimeLimit never launches a timer.
     */
    @Volatile
    var publisherTimeout: Long = 0

    private val eventsData = mutableListOf<EventBusParams<*>>()
    val blockListConfig = SdkConfigHolder.blockListConfig

    private var activityRef: WeakReference<Activity?>? = null
    private var dialogRef: WeakReference<Dialog?>? = null
    /**
     * Milliseconds already waited, summed over cancelled runs. With a 30 s timeout and 12,000 ms
     * spent, the next run waits 18,000 ms.
     */
    private var totalDuration: Long = 0L

    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    private var timeLimitJob: Job? = null

    // Adds the elapsed time to totalDuration when cancelled, so a restart only waits for the remainder.
    private suspend fun delayWithCancellationTracking() {
        val startTime = System.currentTimeMillis()
        try {
            // Once totalDuration reaches the timeout, remainingTime is zero or negative and delay
            // returns at once.
            val remainingTime = TimeUnit.SECONDS.toMillis(publisherTimeout) - totalDuration
            delay(remainingTime)
        } catch (e: CancellationException) {
            totalDuration += System.currentTimeMillis() - startTime
            // Rethrowing keeps the coroutine cancelled, so the caller's isActive check and the
            // completion handler see the real cause.
            throw e
        }
    }

    open fun forceCloseAd() {
        // A recorded dialog takes precedence over any activity, even when the dialog is no longer
        // showing.
        val dialog = dialogRef?.get()
        if (dialog != null) {
            if (dialog.isShowing) {
                listener?.postWithCallback(AdEvent.BEFORE_AD_FORCE_CLOSED, dialog) {
                    performDialogForceClose()
                }
            }
            return
        }

        if (classNameList.isEmpty()) return

        // Falls back to the current foreground activity when none was recorded or the recorded one
        // was collected.
        if (activityRef?.get() == null) {
            activityRef = WeakReference(ForegroundActivityTracker.getCurrentActivity())
        }
        activityRef?.get()?.let { activity ->
            val activityClassName = activity.javaClass.name
            // A foreground activity outside the list is not closed. checkCurrentActivity reads the
            // foreground activity again and either reports it or watches it.
            if (!classNameList.contains(activityClassName)) {
                onUnexpectedActivity(activity)
                checkCurrentActivity()
            } else {
                listener?.postWithCallback(AdEvent.BEFORE_AD_FORCE_CLOSED, activity) {
                    watchActivityReference(WeakReference(activity))
                }
            }
        } ?: logActivityNotFound()
    }

    // No-op.
    fun onUnexpectedActivity(activity: Activity) {}

    private fun performDialogForceClose() {
        // Runs on the main thread for the Dialog call. It reads dialogRef again because the
        // reference may be cleared before the bus callback runs.
        coroutineScope.launch(Dispatchers.Main) {
            dialogRef?.get()?.let {
                it.hide()
                listener?.post(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, publisherTimeout)
                listener?.post(AdEvent.AFTER_AD_FORCE_CLOSED, it)
            }
        }
    }

    /**
     * The parameter shadows the field, so the field is reached through this@FullscreenAdTimeLimit.
     * Unregistering the stop and resume callbacks first prevents a later resume from restarting
     * the timer after closing has begun.
     */
    private fun watchActivityReference(activityRef: WeakReference<Activity?>) {
        LifecycleCallbackHelper.unregisterCallbacksSafely(
            this@FullscreenAdTimeLimit.activityRef?.get(),
            lifecycleCallbacks,
        )
        lifecycleCallbacks = null

        ClassChecker.observe(
            activityRef,
            CallbackTask {
                listener?.post(AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION, publisherTimeout)
            },
            false ,
        )
    }

    private fun startTimeLimit() {
        if (publisherTimeout > 0) {
            // A restart is no end of the feature, so the old timer goes as when the activity stops.
            stop(TimeLimitCancellation())
            timeLimitJob = coroutineScope.launch {
                delayWithCancellationTracking()
                // Skips the force close when the job was cancelled right after the delay returned.
                if (isActive) {
                    forceCloseAd()
                }
            }.apply {
                // A TimeLimitCancellation comes from the activity stopping or the timer restarting,
                // and keeps the feature alive. Any other completion, such as the limit firing, the ad
                // closing or the ad being blocked, calls finish().
                invokeOnCompletion { cause ->
                    if (cause is TimeLimitCancellation) {
                    } else {
                        finish()
                    }
                }
            }
        }
    }
    /**
     * Same check as in forceCloseAd, but it never falls back to a stored reference. A null
     * foreground activity does nothing.
     */
    private fun checkCurrentActivity() {
        ForegroundActivityTracker.getCurrentActivity()?.let { activity ->
            val activityClassName = activity.javaClass.name
            if (!classNameList.contains(activityClassName)) {
                logDifferentActivity(activityClassName)
            } else {
                listener?.postWithCallback(AdEvent.BEFORE_AD_FORCE_CLOSED, activity) {
                    watchActivityReference(WeakReference(activity))
                }
            }
        }
    }


    /**
     * With no cause, the job ends with a plain cancellation rather than TimeLimitCancellation, so
     * the completion handler calls finish().
     */
    private fun stop(cause: CancellationException? = null) {
        timeLimitJob?.cancel(cause)
        timeLimitJob = null
    }

    open fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        // Ends the feature, not just the current run, because no TimeLimitCancellation is passed.
        stop()
    }

    open fun onAdClosed(data: Any?) {
        stop()
    }

    override fun create(onDoneCallback: () -> Unit): AdFeature? {
        // super.create runs only when the format is allowed. Otherwise null is returned and
        // nothing is set up.
        return if (isFullscreenAdAllowed()) {
            super.create(onDoneCallback)
            this
        } else null
    }

    override fun fillEventsData() {
        // Pairs each bus event with its handler: the two display events start the timer, and the
        // close and block events stop it.
        getEventsData().add(EventBusParams(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ::onAdDisplayActivity))
        getEventsData().add(EventBusParams(AdEvent.ON_AD_DIALOG_DISPLAYED, ::onAdDisplayDialog))
        getEventsData().add(EventBusParams(AdEvent.ON_AD_CLOSED, ::onAdClosed))
        getEventsData().add(EventBusParams(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
    }

    fun containsAdNetwork(adNetworks: List<AdSdk>?): Boolean {
        // A null list counts as not containing the network.
        return adNetworks?.contains(adNetwork) ?: false
    }

    override fun getEventsData(): MutableList<EventBusParams<*>> {
        return eventsData
    }

    private fun logActivityNotFound() {
        val reason = "Can not extract Ad Activity"
        val message =
            "$reason\nExpected Activities[${classNameList.joinToString(",") }]\n"
        val extraData = "Mediation [$mediation]\nAdNetwork [$adNetwork]\nAdFormat [$adFormat]"

        // Sent when neither a stored nor a foreground activity exists, so there is no class name
        // to include.
        ErrorReporter.reportError(ErrorType.TL_ACTIVITY_NOT_FOUND, message, extraData)
    }

    private fun logDifferentActivity(activityClassName: String) {
        val reason = "Different Activity"
        reportActivityNotFound(reason,activityClassName)
    }

    private fun logDifferentLifecycleActivity(activityClassName: String) {
        val reason = "Different Activity for Lifecycle"
        reportActivityNotFound(reason,activityClassName)
    }

    private fun reportActivityNotFound(reason: String , activityClassName: String) {

        // Includes the timeout and the time already spent, to show how far the timer had run.
        val message =
            "$reason [$activityClassName]\n" +
                    "Expected Activities[${classNameList.joinToString(",")}]\n"
        val extraData =
            "Mediation [$mediation]\n" +
                    "AdNetwork [$adNetwork]\n" +
                    "AdFormat [$adFormat]\n" +
                    "PublisherTimeout [$publisherTimeout]\n" +
                    "TotalDuration [$totalDuration]"

        ErrorReporter.reportError(ErrorType.TL_ACTIVITY_NOT_FOUND, message, extraData)
    }

    open fun onAdDisplayActivity(activity: Activity?) {
        // Replaces any earlier reference and prefers the activity passed in over the foreground
        // one.
        activityRef = WeakReference(activity ?: ForegroundActivityTracker.getCurrentActivity())

        activityRef?.get()?.let { targetActivity ->
            val targetActivityClassName = targetActivity.javaClass.name
            if (!classNameList.contains(targetActivityClassName)) {
                logDifferentLifecycleActivity(targetActivityClassName)
            } else {
                // Stop pauses the timer without ending the feature, and resume restarts it for the
                // remaining time.
                lifecycleCallbacks = LifecycleCallbackHelper.registerResumeStopCallbacks(
                    targetActivity,
                    { stop(TimeLimitCancellation()) },
                    { startTimeLimit() },
                )
            }
        }
        // Runs even when the activity is missing or not in the list, so the timer still starts.
        startTimeLimit()
    }

    private fun isFullscreenAdAllowed(): Boolean {
        val config = AdQualitySdkManager.getConfiguration()
        // Needs a configuration, a non-idle SDK, and this format among the configured ones.
        if (config == null || AdQualitySdkManager.isIdle) return false
        if (config.adFormats.contains(adFormat)) return true
        return false
    }


    open fun onAdDisplayDialog(dialog: Dialog?) {
        // A null dialog keeps any earlier reference, and the timer starts either way.
        dialog?.let { dialogRef = WeakReference(it) }

        startTimeLimit()
    }

    override fun releaseResources() {
        // The cancel here carries no cause, so the completion handler's finish() can still run
        // during release.
        stop()
        publisherTimeout = 0L
        lifecycleCallbacks = null
        activityRef?.clear()
        dialogRef?.clear()
        timeLimitJob?.cancel()
        timeLimitJob = null
        // Once the listener is null, every later post or postWithCallback is skipped by the safe
        // calls.
        listener = null
    }
}
