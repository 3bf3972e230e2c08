/*
 * Tracks when a Google Mobile Ads ad activity reaches the foreground, then searches it for a
 * texture-view listener, posting an event on the event bus at each stage. initPollers is the entry
 * point: with a known activity it goes straight to onActivityDisplayed, and otherwise it polls
 * ActivitySupplier for the foreground activity. onActivityDisplayed stores an AdActivity in the
 * metadata holder, posts ON_AD_ACTIVITY_DISPLAYED and starts a second poller whose result is
 * posted as ON_AD_PLAYER_DATA_READY. When a step cannot run, the events are posted with a null
 * payload instead.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.TextureView
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.android.gms.ads.AdActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class AdActivityTracker(
    private var activityPollerConfig: RefDynamicPollerConfigAdNetworksDetails,
    private var exoplayerPollerConfig: RefDynamicPollerConfigAdNetworksDetails?,
    private val genericConfig: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
    private val metaDataBridge: AdDataHolder

) {

    fun initPollers(
        initialActivity: Activity?,
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String
    ) {
        // The class is checked by name before any code touches AdActivity, so the `is AdActivity`
        // test can only run when the ads SDK is present; otherwise both events go out with null
        // payloads.
        if (ClassChecker.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            if (initialActivity != null) {
               // The activity is already known, so the activity poller is skipped and only the
               // exoplayer key is used.
               onActivityDisplayed(initialActivity, exoplayerPollerPrefKey)
            } else {
                startActivityPoller(activityPollerPrefKey, exoplayerPollerPrefKey)
            }
        } else {
            sendDefaultEvents()
        }
    }

    /**
     * Fallback used when the ads SDK is missing or no foreground activity was found; both events
     * carry null.
     */
    fun sendDefaultEvents() {
        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, null)
        eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, null)
    }

    private fun onActivityDisplayed(activity: Activity, pollerPrefKey: String) {
        // Only an AdActivity is stored in metaDataBridge, but the event and the exoplayer poll
        // still run for any other activity.
        if (activity is AdActivity){
            activity.let { metaDataBridge.setActivity(it) }
        }
        eventBus.post(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        startExoplayerPoller(activity, pollerPrefKey)
    }

    private fun startActivityPoller(
        activityPollerPrefKey: String,
        exoplayerPollerPrefKey: String
    ) {
        // Destructuring depends on the config's component order (initial delay, timeout,
        // multiplier), which is then passed positionally into PollerConfig.
        val (initialDelayMS, timeoutMS, delayMultiplayer) = activityPollerConfig
        DynamicPoller.create(
            PollerConfig(
                initialDelayMS,
                timeoutMS,
                delayMultiplayer,
                coroutineScope,
                Dispatchers.Default,
                Dispatchers.Main,
                activityPollerPrefKey,
                AdActivityTracker::class.java.simpleName
            ),
            ActivitySupplier,
        ) { activity ->
            if (activity != null) {
                onActivityDisplayed(activity, exoplayerPollerPrefKey)
            } else {
                // A null poll result means no foreground activity was obtained, so listeners
                // receive the null defaults.
                sendDefaultEvents()
            }
        }
    }


    private fun startExoplayerPoller(activity: Activity, pollerPrefKey: String) {
        // Both configs are required: one supplies the poller timing and genericConfig supplies the
        // md value that createListener passes to the reflection search; the `!!` relies on this
        // check.
        if (exoplayerPollerConfig != null && genericConfig != null) {
            val (initialDelayMS, timeoutMS, delayMultiplayer) = exoplayerPollerConfig!!
            DynamicPoller.create(
                PollerConfig(
                    initialDelayMS,
                    timeoutMS,
                    delayMultiplayer,
                    coroutineScope,
                    Dispatchers.Default,
                    Dispatchers.Main,
                    pollerPrefKey,
                    "Admob_GAM Exoplayer"
                ),
                { createListener(activity) },
                { result -> eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, result) }
            )
        } else {
            eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, null)
        }
    }


    /**
     * Function object handed to the poller as its supplier; each call reads the tracker's current
     * foreground activity, which may be null.
     */
    internal object ActivitySupplier : () -> Activity? {
        override fun invoke(): Activity? {
            val topActivity = ForegroundActivityTracker.getCurrentActivity()
            return topActivity
        }
    }

    /**
     * Reflectively looks for a SurfaceTextureListener held by the activity, guided by
     * genericConfig.md; any exception is logged and turned into null, so a poll step yields null
     * instead of throwing.
     */
    private fun createListener(activity: Activity): Any? {
        return try {
            val surfaceTextureListener = TextureView.SurfaceTextureListener::class.java
            genericConfig?.let { ReflectionHelper.findInActivity(surfaceTextureListener, activity, it.md) }
        } catch (e: Exception) {
            Logger.logException(e)
            null
        }
    }
}
