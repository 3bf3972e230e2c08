package com.appharbr.sdk.engine.features.abnormalads

import com.appharbr.sdk.engine.adformat.AdFormat
import p.haeg.adnetwork.AdFeature

/**
 * The abnormal-ad check that runs beside a fullscreen ad: the force-close records and the
 * return-to-app time are kept by the abnormal-ad manager, so for one ad it is done at once.
 */
class AbNormalAdFlow(private val adFormat: AdFormat) : AdFeature() {
    override fun create(onDoneCallback: () -> Unit): AdFeature? {
        if (!adFormat.isFullScreenFormat) return null
        super.create(onDoneCallback)
        finish()
        return this
    }

    override fun releaseResources() {}
}
