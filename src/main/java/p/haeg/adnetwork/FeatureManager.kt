/*
 * Builds the features that watch one ad from its AdDataParams and posts ON_ALL_FEATURES_DONE on
 * the event bus once enough of them report completion. Every feature's create callback appends
 * that feature's class name to a state flow, and a collector on IoDispatcherHolder.scope compares
 * the list's length with the number of features held. Event-source features have their event data
 * filled and registered on the bus after all features are built. release tears this down in
 * reverse: it stops the collector, unregisters and releases features, then releases the params,
 * leaving features and params null.
 */
package p.haeg.adnetwork

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAdFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class FeatureManager(initialParams: AdDataParams?) {
    /**
     * Renamed on the JVM so the generated getter does not clash with the explicit getParams
     * function.
     */
    @get:JvmName("paramsOf")
    var params: AdDataParams? = initialParams
        private set
    private var features: MutableList<AdFeature>? = mutableListOf()
    private var job: Job? = null
    private val featureNamesFlow = MutableStateFlow<List<String?>>(ArrayList())

    init {
        params?.also {
            AbNormalAdFlow(it.getAdFormat()).create {
                // Assigning a new list, not mutating the old one, is what lets the StateFlow emit
                // a changed value.
                featureNamesFlow.value += AbNormalAdFlow::class.simpleName
            }?.also { feature -> features?.add(feature) }
            PlayerMuterEvents(it.getScope(), it.getEventBus(), it.getPlayer()).create {
                featureNamesFlow.value += PlayerMuterEvents::class.simpleName
            }?.also { feature -> features?.add(feature) }
            // Interstitial and rewarded ads get a time-limit feature, rewarded also passing its
            // placement id; other formats get none.
            when (it.getAdFormat()) {
                AdFormat.INTERSTITIAL -> InterstitialAdTimeLimit(
                    it.getEventBus(),
                    it.getScope(),
                    it.getMediatorSdk(),
                    it.getAdSdk(),
                    it.getPackageNames()
                )

                AdFormat.REWARDED -> RewardedAdTimeLimit(
                    it.getEventBus(),
                    it.getScope(),
                    it.getMediatorSdk(),
                    it.getAdSdk(),
                    it.getPackageNames(),
                    it.getPlacementId()
                )

                else -> {
                    null
                }
            }?.also { feature ->
                feature.create {
                    // Both time-limit types report under the same shared base-class name.
                    featureNamesFlow.value += FullscreenAdTimeLimit::class.simpleName
                }?.also { created -> features?.add(created) }
            }

            fillEvents()
        }
        collectFinishInfo()
    }

    private fun cancelJob() {
        job?.cancel()
        job = null
    }

    fun getParams(): AdDataParams? = params

    fun isTrackingEnabled(): Boolean = params != null

    /**
     * Does nothing when no time-limit feature exists or after release.
     */
    fun startFormatFeature() = findFormatFeature()?.forceCloseAd()

    fun hasFormatFeature(): Boolean = findFormatFeature() != null

    fun startTkFeature() = findTkFeature()?.releaseAndFinish()

    fun collectFinishInfo() {
        job = IoDispatcherHolder.scope.launch {
            featureNamesFlow.collect(FeatureNamesCollector(this@FeatureManager, this))
        }
    }

    private fun findFormatFeature(): FullscreenAdTimeLimit? {
        // Returns the first matching feature; null after release since features is then null.
        return features?.filterIsInstance<FullscreenAdTimeLimit>()?.getOrNull(0)
    }

    private fun findTkFeature(): PlayerMuterEvents? {
        return features?.filterIsInstance<PlayerMuterEvents>()?.getOrNull(0)
    }

    fun release() {
        // The collector is stopped first so no completion event is posted while features are torn
        // down.
        cancelJob()
        features?.forEach { feature ->
            if (feature is AdEventsSource) {
                // Unregistered before clearing, because the bus receives the same eventsData
                // collection.
                params?.getEventBus()?.unregisterAll(feature.eventsData)
                feature.eventsData.clear()
            }
            feature.releaseResources()
        }
        features?.clear()
        features = null

        params?.release()
        params = null
    }

    private fun fillEvents() {
        features?.forEach { feature ->
            if (feature is AdEventsSource) {
                feature.fillEventsData()
                params?.getEventBus()?.registerAll(feature.eventsData)
            }
        }
    }

    private class FeatureNamesCollector(
        private val manager: FeatureManager,
        private val scope: CoroutineScope
    ) : FlowCollector<List<String?>> {
        override suspend fun emit(value: List<String?>) {
            collectFeatureNames(value)
        }

        // Once every registered feature has reported completion, stop collecting and notify.
        private suspend fun collectFeatureNames(names: List<String?>) {
            // Example: with params but no feature created, features has size 0, so the first empty
            // list already passes and the done event is posted at once; after release, features is
            // null and nothing happens.
            if (names.size >= (manager.features?.size ?: return)) {
                // Cancels only the launched collecting coroutine, whose scope was passed in, not
                // the shared IoDispatcherHolder scope.
                scope.cancel()
                manager.getParams()?.getEventBus()
                    ?.post(AdEvent.ON_ALL_FEATURES_DONE, true)
                manager.cancelJob()
            }
        }
    }
}
