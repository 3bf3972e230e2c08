package com.appharbr.sdk.engine.features.abnormalads

import com.appharbr.sdk.engine.adformat.AdFormat
import p.haeg.adnetwork.AbNormalAdTracker
import p.haeg.adnetwork.AdEvent
import p.haeg.adnetwork.AdEventsSource
import p.haeg.adnetwork.AdFeature
import p.haeg.adnetwork.EventBusParams

/**
 * The abnormal-ad check that runs beside a fullscreen ad: it tells the tracker while the ad shows, so that an ANR
 * then is reported; the force-close records and the return-to-app time are kept by the tracker and the abnormal-ad
 * manager, so for one ad it is done at once.
 */
class AbNormalAdFlow(private val adFormat: AdFormat) : AdFeature(), AdEventsSource {
    private val eventsData = mutableListOf<EventBusParams<*>>()
    private val name = "$adFormat@${Integer.toHexString(hashCode())}"

    override fun create(onDoneCallback: () -> Unit): AdFeature? {
        if (!adFormat.isFullScreenFormat) return null
        super.create(onDoneCallback)
        finish()
        return this
    }

    override fun fillEventsData() {
        eventsData.add(EventBusParams(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ::onAdShown))
        eventsData.add(EventBusParams(AdEvent.ON_AD_CLOSED, ::onAdClosed))
    }

    override fun getEventsData(): MutableList<EventBusParams<*>> = eventsData

    private fun onAdShown(activity: Any?) {
        AbNormalAdTracker.onAdShown(name)
    }

    private fun onAdClosed(data: Any?) {
        AbNormalAdTracker.onAdGone(name)
    }

    override fun releaseResources() {
        AbNormalAdTracker.onAdGone(name)
    }
}
