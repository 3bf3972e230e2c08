/*
 * Base for ad containers that hold the hosting activity and ad view weakly and stop watching the
 * foreground once the current activity's class name is in the blocked list.
 * registerForegroundListener and onForegroundActivityChanged both run tryBlockOnActivity before
 * subscribing to foreground changes. A block unsubscribes, posts a blocking event to the listener
 * through ClassChecker.runOnActivity, and sets awaitingForeground, so that a later setActivity
 * subscribes again. Most data-holder getters delegate through a chain of open methods that ends in
 * null or AdSdk.NONE, so a subclass may override any link.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

abstract class BaseAdContainer(
    val blockedActivityNames: List<String>?,
    var listener: EventBus?
) : AdDataHolder {


    var activityRef: WeakReference<Activity>? = null
    var viewRef: WeakReference<Any>? = null
    /**
     * Set by a block and cleared by destroy; while it is set, setActivity registers the foreground
     * listener again.
     */
    var awaitingForeground = false


    /**
     * The subscription is dropped before switching activities and taken again unless the new
     * activity is blocked.
     */
    fun onForegroundActivityChanged(newActivityRef: WeakReference<Activity>?) {
        unregisterForegroundListener()
        activityRef = newActivityRef
        if (!tryBlockOnActivity(newActivityRef)) {
            AdQualitySdkManager.getSdkInfo().subscribe(AdEvent.ON_FOREGROUND_ACTIVITY_CHANGED, this::onForegroundActivityChanged)
        }
    }

    /**
     * Returns true only when the referenced activity is alive and its exact runtime class name is
     * in blockedActivityNames; a null list or a cleared reference never blocks.
     */
    fun tryBlockOnActivity(activityRef: WeakReference<Activity>?): Boolean {
        val activity = activityRef?.get()
        if (activity != null && blockedActivityNames?.contains(activity::class.java.name) == true) {
            unregisterForegroundListener()
            ClassChecker.runOnActivity(
                this.activityRef,
                CallbackTask { notifyBlockingOnDisplay(activity, this) },
                true
            )
            awaitingForeground = true
            return true
        }
        return false
    }


    /**
     * A null activity is ignored, which leaves the previous reference and the waiting flag
     * untouched.
     */
    override fun setActivity(activity: Activity?) {
        activity?.let {
            activityRef = WeakReference(it)
            if (awaitingForeground) {
                registerForegroundListener()
            }
        }
    }


    override fun destroy() {
        unregisterForegroundListener()
        // Only a ViewGroup has its hierarchy listener detached, and the view reference is cleared
        // only while it still resolves.
        viewRef?.get()?.let { viewObject ->
            if (viewObject is ViewGroup) {
                viewObject.setOnHierarchyChangeListener(null)
            }
            viewRef?.clear()
        }
        activityRef?.clear()
        activityRef = null
        awaitingForeground = false
        listener = null
    }

    override val adType = AdContentType.UNKNOWN
    override val adContainer: ViewGroup?
        get() = viewRef?.get() as? ViewGroup
    override fun isEnabled() = true
    override fun shouldSkip(request: AdRequest?) = false
    val activity: Activity?
        get() = activityRef?.get()
    open val viewObject: Any?
        get() = viewRef?.get()
    override fun registerForegroundListener() {

        // The held activity is checked first, and the tracker's current one fills in only if the
        // reference is empty; if that passes, the tracker's current activity is checked again,
        // since the held one may differ from it.
        if (activityRef?.get() == null) {
            activityRef = WeakReference(ForegroundActivityTracker.getCurrentActivity())
        }

        if (tryBlockOnActivity(activityRef)) {
            return
        }
        activityRef = WeakReference(ForegroundActivityTracker.getCurrentActivity())
        if (tryBlockOnActivity(activityRef)) {
            return
        }

        AdQualitySdkManager.getSdkInfo().subscribe(AdEvent.ON_FOREGROUND_ACTIVITY_CHANGED, this::onForegroundActivityChanged)
    }

    fun unregisterForegroundListener() {
        AdQualitySdkManager.getSdkInfo().unsubscribe(AdEvent.ON_FOREGROUND_ACTIVITY_CHANGED, this::onForegroundActivityChanged)
    }

    /** The data holder's members, under the names some containers give them. */
    override fun getTrackingId(webView: Any?): String? = getAdPayload(webView)

    open fun getAdPayload(adObject: Any?): String? = resolveAdString(adObject)

    open fun resolveAdString(adObject: Any?): String? = null

    override fun getSdk(): AdSdk = getSdkType()

    open fun getSdkType(): AdSdk = AdSdk.NONE

    override fun getMediationSdk(): AdSdk = getNetworkType()

    open fun getNetworkType(): AdSdk = getNetwork()

    open fun getNetwork(): AdSdk = AdSdk.NONE

    override fun getResponseId(): String? = getSlotId()

    open fun getSlotId(): String? = getPlacementId()

    open fun getPlacementId(): String? = null

    override fun getCreativeId(): String? = getExtraId()

    open fun getExtraId(): String? = null

    override fun getAdSize(): AdSize? = getAdSettings()

    open fun getAdSettings(): AdSize? = null

    override fun getDataExtractor(): AdAdapter<*>? = getAdHolder()

    open fun getAdHolder(): AdAdapter<*>? = adapter

    open val adapter: AdAdapter<*>?
        get() = null

    override fun release() = onClear()

    open fun onClear() {}

    companion object {
        private fun notifyBlockingOnDisplay(
            activity: Activity,
            container: BaseAdContainer
        ) {
            container.listener?.post(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, true)
        }
    }
}
